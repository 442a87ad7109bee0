/*
 * Repeats each progress value and message to every registered indicator, in the order they were
 * added. It adds no logic of its own: values pass through unchanged, so any range rules are up to
 * the receiving indicators.
 */
package com.mathworks.cmlink.management.pool.shared.aggregators;

import com.mathworks.cmlink.api.ProgressIndicator;
import com.mathworks.util.collections.CopyOnWriteList;

import java.util.Collection;

public class AggregatingProgressIndicator implements ProgressIndicator {
    /**
     * Built from a copy-on-write list type and held through the plain Collection interface.
     */
    private final Collection<ProgressIndicator> fProgressIndicators;

    public AggregatingProgressIndicator() {
        fProgressIndicators = new CopyOnWriteList();
    }

    public void add(final ProgressIndicator progressIndicator) {
        fProgressIndicators.add(progressIndicator);
    }

    public void remove(final ProgressIndicator progressIndicator) {
    	fProgressIndicators.remove(progressIndicator);
    }

	@Override
    public void setProgress(final double progress) {
        // The progress value is not range-checked or clamped here; each indicator receives exactly
        // the double passed in.
        for(final ProgressIndicator indicator : fProgressIndicators){
            indicator.setProgress(progress);
        }
    }

	@Override
    public void setCurrentMessage(final String message) {
        // An indicator that throws stops the loop, and the indicators after it do not get the
        // message.
        for(final ProgressIndicator indicator : fProgressIndicators){
            indicator.setCurrentMessage(message);
        }
    }

}

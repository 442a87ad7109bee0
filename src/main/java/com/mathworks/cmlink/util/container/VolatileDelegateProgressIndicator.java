/*
 * Forwards progress updates to whichever ProgressIndicator a shared AtomicReference holds at the
 * moment of each call, so the owner of that reference can swap or clear the target at any time.
 * Each public method wraps its call in an InstanceExecutor and hands it to execute.
 */
package com.mathworks.cmlink.util.container;

import com.mathworks.cmlink.api.ProgressIndicator;

import java.util.concurrent.atomic.AtomicReference;

public class VolatileDelegateProgressIndicator implements ProgressIndicator {
    private final AtomicReference<ProgressIndicator> fDelegate;

    public VolatileDelegateProgressIndicator(AtomicReference<ProgressIndicator> delegate) {
        fDelegate = delegate;
    }

    public void setProgress(final double percentageComplete) {
        execute(new InstanceExecutor() {
            public void execute(ProgressIndicator indicator) {
                indicator.setProgress(percentageComplete);
            }
        });
    }

    public void setCurrentMessage(final String message) {
        execute(new InstanceExecutor() {
            public void execute(ProgressIndicator indicator) {
                indicator.setCurrentMessage(message);
            }
        });
    }

    private void execute(InstanceExecutor executor) {
        // The reference is read once into a local so the null check and the call use the same
        // indicator; when it is null the update is dropped.
        ProgressIndicator indicator = fDelegate.get();
        if (indicator == null) {
            return;
        }

        executor.execute(indicator);
    }

    private interface InstanceExecutor {
        void execute(ProgressIndicator handler);
    }
}

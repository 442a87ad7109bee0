/*
 * Joins several terminators into this one. Each added terminator gets a listener that calls this
 * object's terminate, which then notifies everyone subscribed here. The map keeps each listener so
 * that the same one can be unsubscribed later.
 */
package com.mathworks.cmlink.management.pool.shared.aggregators;

import com.mathworks.cmlink.api.TerminationListener;
import com.mathworks.cmlink.api.Terminator;
import com.mathworks.cmlink.management.pool.shared.CMProcessTerminator;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AggregatingTerminator extends CMProcessTerminator {

	private final Map<Terminator, TerminationListener>  fListeners;

    public AggregatingTerminator() {
        fListeners = new ConcurrentHashMap<Terminator, TerminationListener>();
    }

    public void add(final Terminator terminator) {
    	final TerminationListener listener = new TerminationListener() {
			@Override
			public void terminate() {
				// Runs on whatever thread fired the member terminator.
				AggregatingTerminator.this.terminate();
			}
        };
        // Adding the same terminator twice replaces its map entry. The first listener stays
        // subscribed but can no longer be reached by remove.
        fListeners.put(terminator, listener);
        terminator.subscribe(listener);
    }

    public void remove(final Terminator terminator) {
        // The map entry is kept after unsubscribing. For a terminator that was never added, get
        // yields null and that null is passed to unsubscribe.
        terminator.unsubscribe(fListeners.get(terminator));
    }

}

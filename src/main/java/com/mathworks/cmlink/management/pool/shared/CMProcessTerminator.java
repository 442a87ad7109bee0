/*
 * Keeps a list of termination listeners and, when terminate is called, calls each one
 * synchronously on the caller's thread in subscription order. The copy-on-write list means that
 * subscribing or unsubscribing during a dispatch does not change the set being notified by that
 * dispatch.
 */
package com.mathworks.cmlink.management.pool.shared;

import com.mathworks.cmlink.api.TerminationListener;
import com.mathworks.cmlink.util.adapter.TriggerableTerminator;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.NotEDT;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public class CMProcessTerminator implements TriggerableTerminator {

    private final Collection<TerminationListener> fListeners = new CopyOnWriteArrayList<TerminationListener>();

    @Override
    public void subscribe(TerminationListener listener) {
        fListeners.add(listener);
    }

    @Override
    public void unsubscribe(TerminationListener listener) {
        fListeners.remove(listener);
    }

    /**
     * The thread-check annotation with the NotEDT predicate constrains which thread may call this.
     * All listeners then run on that same thread.
     */
    @Override
    @ThreadCheck(access = NotEDT.class)
    public void terminate() {
    	dispatchEvent();
    }

	/**
	 * Drops every listener without notifying any of them; a later terminate reaches nobody.
	 */
	public void clear() {
		fListeners.clear();
	}

	private void dispatchEvent() {
    	// A listener that throws stops the loop, and the listeners after it are not called.
    	for (final TerminationListener listener : fListeners) {
            listener.terminate();
        }
	}

}

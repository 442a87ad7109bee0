/*
 * Adds connection listeners to an interactor decorator and notifies each of them after connect
 * returns normally. A failed connect throws before any listener runs, and no other call
 * dispatches.
 */
package com.mathworks.cmlink.util.events;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.util.adapter.internal.api.InternalCMInteractor;

import java.util.Collection;
import java.util.HashSet;

public class EventBroadcastingCMInteractor extends CMInteractorDecorator {
    
    /**
     * A HashSet guarded by this object's lock, shared by registration and dispatch; registering
     * the same listener twice stores it once.
     */
    private final Collection<ConnectionListener> fListeners = new HashSet<ConnectionListener>();

    public EventBroadcastingCMInteractor(InternalCMInteractor interactor) {
        super(interactor);
    }

    public synchronized void addListener(ConnectionListener listener) {
        fListeners.add(listener);
    }
    
    public synchronized void removeListener(ConnectionListener listener) {
        fListeners.remove(listener);
    }
    
    public synchronized void removeAllListeners() {
        fListeners.clear();
    }

    @Override
    public void connect() throws ConfigurationManagementException {
        super.connect();
        dispatchConnectionStatusChanged();
    }

    private synchronized void dispatchConnectionStatusChanged() {
        for (ConnectionListener listener : fListeners) {
            listener.connectionStatusChanged();
        }
    }

}

package com.mathworks.cmlink.util.events;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.util.internalapi.InternalCMInteractor;

import java.util.Collection;
import java.util.HashSet;

/**
 * EventBroadcastingCMInteractor wraps an {@link InternalCMInteractor}
 * and provides methods to add and remove {@link ConnectionListener} objects.
 * These listeners are notified after a connection is made.
 */
public class EventBroadcastingCMInteractor extends CMInteractorDecorator
{
    /**
     * The HashSet collapses duplicate registrations and notifies in no defined order. Each access
     * is guarded by this object's monitor through the synchronized methods.
     */
    private final Collection<ConnectionListener> fListeners = new HashSet<ConnectionListener>();

    public EventBroadcastingCMInteractor(InternalCMInteractor interactor)
    {
        super(interactor);
    }

    public synchronized void addListener(final ConnectionListener listener)
    {
        fListeners.add(listener);
    }

    public synchronized void removeListener(final ConnectionListener listener)
    {
        fListeners.remove(listener);
    }

    public synchronized void removeAllListeners()
    {
        fListeners.clear();
    }
    
    @Override
    public void connect() throws ConfigurationManagementException
    {
        // Listeners are notified only when the wrapped connect returns normally. Disconnect is
        // forwarded without notification.
        super.connect();
        dispatchConnectionStatusChanged();
    }

    /**
     * Holds the monitor while calling listeners, so registrations from other threads wait until
     * dispatch ends. A listener that adds or removes listeners from inside its callback modifies
     * the set during iteration, and the HashSet iterator then throws
     * ConcurrentModificationException.
     */
    private synchronized void dispatchConnectionStatusChanged()
    {
        for (final ConnectionListener listener : fListeners)
        {
            listener.connectionStatusChanged();
        }
    }
}

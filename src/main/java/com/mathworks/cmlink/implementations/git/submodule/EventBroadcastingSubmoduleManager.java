/*
 * Wraps another submodule manager and notifies registered listeners after every add, remove and
 * update call, whether the call succeeded or threw. Fetch, push and listing pass straight through
 * with no event.
 */
package com.mathworks.cmlink.implementations.git.submodule;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.util.collections.CopyOnWriteList;

import java.util.Collection;

public class EventBroadcastingSubmoduleManager extends SubmoduleManagerDecorator
{

    private final Collection<Listener> fListeners = new CopyOnWriteList();

    public EventBroadcastingSubmoduleManager(final SubmoduleManager manager)
    {
        super(manager);
    }

    /**
     * These add and remove overloads register listeners; they share names with the submodule
     * operations but take a Listener.
     */
    public void add(final Listener listener)
    {
        fListeners.add(listener);
    }

    public void remove(final Listener listener)
    {
        fListeners.remove(listener);
    }

    @Override
    public void add(
        final String localPath, final String uri, final ApplicationInteractor interactor) throws ConfigurationManagementException
    {
        try
        {
            super.add(localPath, uri, interactor);
        }
        finally
        {
            // Done in finally, so listeners hear of a partial change even when the add fails; the
            // exception still propagates after they run.
            broadcastChangeEvent();
        }
    }

    @Override
    public void remove(final String submoduleName) throws ConfigurationManagementException
    {
        try
        {
            super.remove(submoduleName);
        }
        finally
        {
            broadcastChangeEvent();
        }
    }

    @Override
    public void update(final Submodule submodule, final ApplicationInteractor interactor)
        throws ConfigurationManagementException
    {
        try
        {
            super.update(submodule, interactor);
        }
        finally
        {
            broadcastChangeEvent();
        }
    }

    /**
     * Public, so callers can also notify listeners of changes made outside this wrapper; each
     * listener is called on the calling thread.
     */
    public void broadcastChangeEvent()
    {
        for (final Listener listener : fListeners)
        {
            listener.submodulesChanged();
        }
    }

    public interface Listener
    {
        void submodulesChanged();
    }
}

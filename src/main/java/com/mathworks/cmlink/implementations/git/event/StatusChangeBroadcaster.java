/*
 * Calls each registered listener's changeEvent, in order of registration, when a branch status
 * change is fired.
 */
package com.mathworks.cmlink.implementations.git.event;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public class StatusChangeBroadcaster
{
    /**
     * Copy-on-write lets listeners be added while an event is firing; a listener added mid-loop is
     * not called until the next event.
     */
    private final Collection<Listener> fListeners = new CopyOnWriteArrayList<Listener>();

    public void addListener(Listener listener)
    {
        fListeners.add(listener);
    }

    public void fireBranchStatusChangeEvent()
    {
        for (Listener listener : fListeners)
        {
            listener.changeEvent();
        }
    }

    public static interface Listener
    {
        void changeEvent();
    }
}

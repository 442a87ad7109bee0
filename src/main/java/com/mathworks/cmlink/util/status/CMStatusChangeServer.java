/*
 * Passes each status-changed call on to every registered listener, in the order the listeners were
 * added.
 */
package com.mathworks.cmlink.util.status;

import com.mathworks.cmlink.api.StatusBroadcaster;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public class CMStatusChangeServer implements StatusBroadcaster {
    /**
     * Copy-on-write lets add run during statusChanged without breaking the loop, which keeps
     * iterating the older snapshot.
     */
    private final Collection<Listener> fListeners = new CopyOnWriteArrayList<Listener>();

    public void add(Listener listener) {
        fListeners.add(listener);
    }

    public void statusChanged() {
        for(Listener listener : fListeners) {
            listener.statusChanged();
        }
    }

    public static interface Listener {
        public void statusChanged();
    }
}

package com.mathworks.cmlink.implementations.git.head;

import com.mathworks.util.Disposable;
import com.mathworks.util.collections.CopyOnWriteList;

import java.util.Collection;

/**
 * This class allows for listeners to be added and removed to an existing <code>delegate</code>
 * when the clients life-cycle dictates that is convenient to do so.
 */
public class ListenerLocalizedHeadCommitInformationProvider extends HeadCommitInformationProviderDecorator implements Disposable {

    private final Collection<Listener> fListeners = new CopyOnWriteList<Listener>();

    public ListenerLocalizedHeadCommitInformationProvider(HeadCommitInformationProvider delegate) {
        super(delegate);
    }

    /**
     * Kept locally as well as on the delegate, so dispose can detach exactly the listeners added
     * through this instance.
     */
    public void add(Listener listener) {
        fListeners.add(listener);
        super.add(listener);
    }

    public void remove(Listener listener) {
        fListeners.remove(listener);
        super.remove(listener);
    }

    /**
     * Only listeners added through this wrapper are removed; others on the shared delegate stay
     * registered.
     */
    public void dispose() {
        for (Listener listener : fListeners) {
            remove(listener);
        }
    }
}

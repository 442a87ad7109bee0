/*
 * Decorator that tells registered listeners the stash list changed after a stash is created or
 * dropped. Listeners are held here rather than passed to the wrapped manager, and dispose drops
 * them all. Apply is not overridden, so applying a stash sends no notice.
 */
package com.mathworks.cmlink.implementations.git.stash;

import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.util.Disposable;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBroadcastingStashManager extends StashManagerDecorator implements Disposable {
    /**
     * Copy-on-write lets listeners be added or cleared while a broadcast is iterating over a
     * snapshot.
     */
    private final Collection<StashManager.Listener> fListeners = new CopyOnWriteArrayList<StashManager.Listener>();

    public EventBroadcastingStashManager(StashManager stashManager) {
        super(stashManager);
    }

    @Override
    public void add(StashManager.Listener listener) {
        fListeners.add(listener);
    }

    @Override
    public void dispose() {
        fListeners.clear();
    }

    @Override
    public void createStash() throws GitException {
        super.createStash();
        // Runs only when creation returned normally; if it throws, listeners are not told.
        broadcastListChange();
    }

    private void broadcastListChange() {
        for (StashManager.Listener listener: fListeners) {
            listener.stashListChanged();
        }
    }

    @Override
    public void dropStash(StashObject stashObject) throws GitException {
        super.dropStash(stashObject);
        broadcastListChange();
    }
}

/*
 * Decorator that sends a status-changed notice after a stash is created or applied, since both
 * change files in the working tree.
 */
package com.mathworks.cmlink.implementations.git.stash;

import com.mathworks.cmlink.api.StatusBroadcaster;
import com.mathworks.cmlink.implementations.git.exception.GitException;

public class StatusUpdatingStashManager extends StashManagerDecorator {
    /**
     * Notified explicitly after a stash is created or applied.
     */
    private final StatusBroadcaster fStatusBroadcaster;

    public StatusUpdatingStashManager(StashManager stashManager, StatusBroadcaster statusBroadcaster) {
        super(stashManager);
        fStatusBroadcaster = statusBroadcaster;
    }

    @Override
    public void createStash() throws GitException {
        super.createStash();
        // Runs only if the stash succeeded, since an exception from super skips it.
        fStatusBroadcaster.statusChanged();
    }

    @Override
    public void applyStash(StashObject stash) throws GitException {
        super.applyStash(stash);
        fStatusBroadcaster.statusChanged();
    }
}

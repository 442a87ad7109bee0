/*
 * Base decorator that passes every StashManager call unchanged to the wrapped manager. Subclasses
 * override only the calls they extend and call super to keep the chain, so each wrapper adds one
 * behaviour around the same underlying stash operations.
 */
package com.mathworks.cmlink.implementations.git.stash;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;

import java.util.Collection;

public class StashManagerDecorator implements StashManager {
    private final StashManager fDelegate;

    public StashManagerDecorator(StashManager delegate) {
        fDelegate = delegate;
    }

    @Override
    public void createStash() throws GitException {
        fDelegate.createStash();
    }

    @Override
    public void applyStash(StashObject stash) throws GitException {
        fDelegate.applyStash(stash);
    }

    @Override
    public boolean isStageEmpty() throws ConfigurationManagementException {
        return fDelegate.isStageEmpty();
    }

    @Override
    public Collection<StashObject> getStashList() throws GitException {
        return fDelegate.getStashList();
    }

    @Override
    public void dropStash(StashObject stashObject) throws GitException {
        fDelegate.dropStash(stashObject);
    }

    @Override
    public void add(StashManager.Listener listener) {
        // Forwarded by default; a subclass that keeps its own listeners overrides this so they are
        // not passed down.
        fDelegate.add(listener);
    }

    @Override
    public ProgressController getProgressController() {
        return fDelegate.getProgressController();
    }
}

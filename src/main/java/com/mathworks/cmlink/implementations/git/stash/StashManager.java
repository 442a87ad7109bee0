/*
 * Contract for stash operations that the basic JGit manager and its decorators share, so
 * decorators can be stacked in any order over the basic manager. StashObject identifies one stash
 * by its commit, index and "stash@{n}" reference, and can be ordered and compared as unique.
 * Listener receives a call when the set of stashes changes.
 */
package com.mathworks.cmlink.implementations.git.stash;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.shared.computils.util.Unique;

import java.util.Collection;

import org.eclipse.jgit.revwalk.RevCommit;

public interface StashManager {
    public void createStash() throws GitException;

    public void applyStash(StashObject stashObject) throws GitException;

    /**
     * Checks the status of the repository and returns true if there are
     * no added, removed, changed or modified files.
     */
    public boolean isStageEmpty() throws ConfigurationManagementException;

    public Collection<StashObject> getStashList() throws GitException;

    public void dropStash(StashObject stashObject) throws GitException;

    public void add(StashManager.Listener listener);

    public ProgressController getProgressController();

    /**
     * Ordered by index in the basic implementation, which gives the reflog order.
     */
    public static interface StashObject extends Comparable<StashObject>, Unique {
        public String getStashRef();

        public RevCommit getCommit();

        public int getIndex();
    }

    public static interface Listener {
        void stashListChanged();
    }
}

/*
 * Runs Git stash operations on a JGit repository: create, apply, list and drop, plus a check of
 * whether there is anything to stash. Create, apply and drop each run inside a background progress
 * task from the shared controller, and any failure is wrapped in a GitException. Listed stashes
 * become DisplayableStash objects carrying their position, which getStashRef turns into a
 * "stash@{n}" reference used later for apply. The other classes in this package add extra
 * behaviour by wrapping this class.
 */
package com.mathworks.cmlink.implementations.git.stash;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.toolbox.shared.computils.progress.BasicProgressController;
import com.mathworks.toolbox.shared.computils.progress.DefinitionBuilder;
import com.mathworks.toolbox.shared.computils.progress.MutableProgressTask;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.Status;
import org.eclipse.jgit.revwalk.RevCommit;

public class BasicStashManager implements StashManager {
    private final Git fGit;
    /**
     * One controller per manager, shared by every task started here and exposed through
     * getProgressController.
     */
    private final ProgressController fProgressController = new BasicProgressController();

    public BasicStashManager(Git git) {
        fGit = git;
    }

    public void createStash() throws GitException {
        // try-with-resources closes the progress task whether the stash succeeds or throws.
        try (MutableProgressTask task = fProgressController.startTask(new DefinitionBuilder(GitResources.getString("stash.task.create")).setBackground(true).setIndefinite(false).create())) {
            // Refuses to stash when nothing tracked has changed, so the caller gets a readable
            // message rather than an empty stash attempt.
            if (isStageEmpty()) {
                throw new GitException(GitResources.getString("exception.stash.cleanStatus"));
            } else {
                fGit.stashCreate().call();
            }
        } catch (Exception e) {
            throw new GitException(e);
        }
    }

    @Override
    public void applyStash(StashObject stashObject) throws GitException {
        try (MutableProgressTask task = fProgressController.startTask(new DefinitionBuilder(GitResources.getString("stash.task.apply")).setBackground(true).setIndefinite(false).create())) {
            fGit.stashApply().setStashRef(stashObject.getStashRef()).call();
        } catch (Exception e) {
            throw new GitException(e);
        }
    }

    public boolean isStageEmpty() throws ConfigurationManagementException {
        try {
            final Status status = fGit.status().call();
            // Untracked and conflicting files are not checked, so a tree whose only changes are
            // new untracked files counts as empty.
            return status.getAdded().isEmpty() && status.getRemoved().isEmpty() && status.getChanged().isEmpty() && status.getModified().isEmpty() && status.getMissing().isEmpty();
        } catch (Exception e) {
            throw new GitException(e);
        }
    }

    @Override
    public Collection<StashObject> getStashList() throws GitException {
        Collection<StashObject> stashList = new ArrayList<>();

        try {
            Collection<RevCommit> revCommits = fGit.stashList().call();
            int index = 0;
            // The index follows JGit's return order, so entry n matches reflog position stash@{n};
            // for example, the third commit returned gets index 2 and ref "stash@{2}".
            for (RevCommit revCommit : revCommits) {
                stashList.add(new DisplayableStash(revCommit, index));
                index++;
            }
        } catch (Exception e) {
            throw new GitException(e);
        }

        // The cast holds because stashList is the ArrayList built above. Sorting by index keeps
        // the order JGit returned.
        Collections.sort((List<StashObject>) stashList);

        return stashList;
    }

    @Override
    public void dropStash(StashObject stash) throws GitException {
        try (MutableProgressTask task = fProgressController.startTask(new DefinitionBuilder(GitResources.getString("stash.task.drop")).setBackground(true).setIndefinite(false).create())) {
            // Drop passes the int index, while apply passes the string ref from getStashRef; both
            // refer to the same reflog position.
            fGit.stashDrop().setStashRef(stash.getIndex()).call();
        } catch (Exception e) {
            throw new GitException(e);
        }
    }

    /**
     * Registers nothing here; EventBroadcastingStashManager keeps its own listener list.
     */
    @Override
    public void add(Listener listener) {

    }

    private static class DisplayableStash implements StashObject {
        private final RevCommit fRevCommit;
        private final int fIndex;

        private DisplayableStash(RevCommit commit, int index) {
            fRevCommit = commit;
            fIndex = index;
        }

        public String getUUID() {
            // The stash commit's hex SHA-1 serves as the unique id.
            return fRevCommit.getId().getName();
        }

        public RevCommit getCommit() {
            return fRevCommit;
        }

        public int compareTo(StashObject o) {
            // Subtraction can't overflow because indices start at 0 and grow by one per stash.
            return getIndex() - o.getIndex();
        }

        public int getIndex() {
            return fIndex;
        }

        public String getStashRef() {
            return "stash@{" + getIndex() + "}";
        }

        @Override
        public String toString() {
            return getIndex() + ": " + fRevCommit.getFullMessage();
        }
    }

    @Override
    public ProgressController getProgressController() {
        return fProgressController;
    }

}

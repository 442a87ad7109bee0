/*
 * Works out which remote-tracking ref a branch follows and where the branch stands relative to it.
 * getRemoteName prefers the upstream recorded in JGit's branch tracking status, and otherwise
 * looks for refs/remotes/origin/<branch> among the manager's remote branches. getOriginPosition
 * resolves both commits and walks the branch's history to decide whether it is at, ahead of or
 * behind that remote ref. Position values return resource keys from toString, and userDisplay
 * turns them into localized text.
 */
package com.mathworks.cmlink.implementations.git.branch;

import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.cmlink.implementations.git.resources.GitResources;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.BranchTrackingStatus;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;

public class RemoteInfo {
    private final Git fGit;
    private final BranchManager fBranchManager;

    public RemoteInfo(Git git, BranchManager branchManager) {
        fGit = git;
        fBranchManager = branchManager;
    }

    public String getRemoteName(final String branch) throws GitException {
        try {
            // BranchTrackingStatus.of returns null when no tracking information is available for
            // the branch, so the origin fallback is tried next.
            BranchTrackingStatus status = BranchTrackingStatus.of(fGit.getRepository(), branch);
            if (status != null) {
                String trackingBranch = status.getRemoteTrackingBranch();
                if (trackingBranch != null) {
                    return trackingBranch;
                }
            }
            return matchOrigin(branch);
        } catch (Exception e) {
            throw new GitException(e);
        }
    }

    private String matchOrigin(final String branch) throws GitException {
        // Example: branch "dev" becomes "refs/remotes/origin/dev". Matching uses the full name,
        // which remote pointers keep because only refs/heads/ is stripped from them.
        final String remoteBranch = "refs/remotes/origin/" + branch;
        for (BranchPointer remote : fBranchManager.getRemoteBranches()) {
            if (remote.getName().equals(remoteBranch)) {
                return remoteBranch;
            }
        }
        // Null means neither a recorded upstream nor a matching origin branch was found.
        return null;
    }

    public Position getOriginPosition(final String branch) throws GitException {
        Repository repository = fGit.getRepository();
        RevWalk walk = new RevWalk(repository);
        try {
            // A branch that resolves to nothing, such as one with no commits yet, is reported as
            // NO_COMMIT before any remote lookup.
            ObjectId headCommit = repository.resolve(branch);
            if (headCommit == null) {
                return Position.NO_COMMIT;
            }
            ObjectId originCommit = repository.resolve(getRemoteName(branch));
            if (headCommit.equals(originCommit)) {
                return Position.AT_ORIGIN;
            }

            // The branch is ahead when the origin commit is in its history.
            RevCommit originRev = walk.parseCommit(originCommit);
            walk.markStart(walk.parseCommit(headCommit));
            // The walk starts at the branch commit and visits its ancestors until the origin
            // commit appears or history runs out.
            for (RevCommit revCommit : walk) {
                if (revCommit.equals(originRev)) {
                    return Position.AHEAD_OF_ORIGIN;
                }
            }
            // Any other outcome counts as behind, including histories that have diverged, where
            // the origin commit is not an ancestor of the branch.
            return Position.BEHIND_ORIGIN;
        } catch (Exception e) {
            throw new GitException(e);
        } finally {
            // Disposing in finally releases the walk's parsed commits whichever way the method
            // exits.
            walk.dispose();
        }
    }

    /**
     * toString returns a resource key rather than display text; userDisplay produces the localized
     * message.
     */
    public static enum Position {
        BEHIND_ORIGIN {
            public String toString() {
                return "ui.branchManagement.position.behind";
            }
        },
        AT_ORIGIN {
            public String toString() {
                return "ui.branchManagement.position.same";
            }
        },
        AHEAD_OF_ORIGIN {
            public String toString() {
                return "ui.branchManagement.position.ahead";
            }
        },
        NO_COMMIT {
            public String toString() {
                return "ui.branchManagement.position.noCommit";
            }
        };

        /**
         * Strips refs/remotes/, so refs/remotes/origin/main shows as origin/main, and inserts that
         * name only when the translation contains a %s placeholder.
         */
        public String userDisplay(String remote) {
            String remotes = "refs/remotes/";
            if (remote.startsWith(remotes)) {
                remote = remote.substring(remotes.length());
            }
            final String key = this.toString();
            String translation = GitResources.getTranslation(key);
            if (translation.contains("%s")) {
                return GitResources.getString(key, remote);
            } else {
                return translation;
            }
        }
    }
}

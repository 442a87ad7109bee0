/*
 * Gives a remote branch pointer's name as shortened by JGit, and null for a local pointer.
 */
package com.mathworks.cmlink.implementations.git.branch;

import org.eclipse.jgit.api.Git;

public class BranchTracker {
    private final BranchManager fBranchManager;
    private final Git fGit;

    public BranchTracker(BranchManager branchManager, Git git) {
        fBranchManager = branchManager;
        fGit = git;
    }

    public String getTrackingBranch(final BranchPointer branch) {
        // shortenRemoteBranchName drops the refs/remotes/<remote>/ prefix, so
        // refs/remotes/origin/main becomes main.
        return !branch.isRemote() ? null : fGit.getRepository().shortenRemoteBranchName(branch.getName());
    }

}

/*
 * Sends branch switching and default-strategy merges to native libgit2 code through JNI, passing
 * the repository root's canonical path. Merges that name a command-line strategy, and every
 * operation not overridden here, go to the wrapped delegate branch manager.
 */
package com.mathworks.cmlink.implementations.git.branch;

import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.cmlink.implementations.git.ui.merge.MergeType;

import java.io.File;
import java.io.IOException;

/**
 * JNI implementation using LibGit2
 *
 * Methods not implemented here use the branch manager passed to the constructor.
 */
public class TargetedLibGit2DelegatingBranchManager extends BranchManagerDecorator {
    static{
        // Runs once when the class initializes, so the native methods below can be bound before
        // any instance calls them.
        System.loadLibrary("cmlink_jni_git");
    }

    private final File fRepositoryRoot;

    public TargetedLibGit2DelegatingBranchManager(final BranchManager delegate, final File repositoryRoot) {
        super(delegate);
        fRepositoryRoot = repositoryRoot;
    }

    @Override
    public void switchBranch(final String branch) throws GitException {
        // Stops a switch to the branch that getCurrentBranch already reports, before any native
        // call is made.
        if (getCurrentBranch().getName().equals(branch)) {
            throw new GitException(GitResources.getString("exception.branch.alreadyCheckedOut", branch));
        }

        try {
            // The canonical path is resolved again on every call, so an IOException from it is
            // turned into a GitException.
            libgit2NativeSwitchBranch(fRepositoryRoot.getCanonicalPath(), branch);
        } catch (IOException e) {
            throw new GitException("error.validate.path", e);
        }
    }

    @Override
    public void merge(final String branch, final MergeType mergeType) throws GitException {
        // A null command-line name marks the default strategy, which is the only case merged
        // natively below.
        if (mergeType.getCommandLineName() != null) {
            // The native merge knows only the default strategy.
            super.merge(branch, mergeType);
            return;
        }
        try {
            libgit2NativeMerge(fRepositoryRoot.getCanonicalPath(), branch);
        } catch (IOException e) {
            throw new GitException("error.validate.path", e);
        }
    }

    private native void libgit2NativeMerge(final String repositoryRoot, final String branch);
    private native void libgit2NativeSwitchBranch(final String repositoryRoot, final String branchName);
}

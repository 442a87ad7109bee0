package com.mathworks.cmlink.implementations.git.branch;

import com.mathworks.cmlink.implementations.git.CommandLineGit;
import com.mathworks.cmlink.implementations.git.GitCommandBuilder;
import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.cmlink.implementations.git.feature.PreferCommandLineGit;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.cmlink.implementations.git.ui.merge.MergeType;

import org.eclipse.jgit.api.Git;

/**
 * Uses command line git to implement some or all the BranchManager API. Note that it is not feasible to implement
 * all methods this way. In this case, the branch manager passed to the constructor will be used.
 *
 * Command line git is only used when it is available and preferred; otherwise the branch manager passed to the
 * constructor is used.
 */
public class TargetedCommandLineGitDelegatingBranchManager extends BranchManagerDecorator {
    private final Git fGit;

    public TargetedCommandLineGitDelegatingBranchManager(final Git git, final BranchManager delegate) {
        super(delegate);
        fGit = git;
    }

    @Override
    public void switchBranch(final String branch) throws GitException {
        // Switching to the branch already checked out is rejected before either backend is chosen,
        // so both paths report the same error.
        if (getCurrentBranch().getName().equals(branch)) {
            throw new GitException(GitResources.getString("exception.branch.alreadyCheckedOut", branch));
        }

        if (doNotUseCommandLineGit()) {
            super.switchBranch(branch);
        } else {
            // "-q" suppresses checkout progress output.
            CommandLineGit.execute(new GitCommandBuilder().add("checkout").add("-q").add(branch), fGit);
        }
    }

    @Override
    public void merge(final String branch, final MergeType mergeType) throws GitException {
        if (doNotUseCommandLineGit()) {
            super.merge(branch, mergeType);
        } else {
            final GitCommandBuilder gitCommand = new GitCommandBuilder().add("merge").add(branch);

            // A null command-line name adds no "-s" flag, leaving git to pick its default merge
            // strategy.
            if (mergeType.getCommandLineName() != null) {
                gitCommand.add("-s").add(mergeType.getCommandLineName());
            }

            try {
                CommandLineGit.execute(gitCommand, fGit);
            } catch (GitException e) {
                throw new GitException("exception.merge.commandlineFail", e);
            }
        }
    }

    /**
     * Both the preference and the availability of command-line git are checked on every call, so a
     * change to either takes effect without rebuilding this manager.
     */
    private boolean doNotUseCommandLineGit() {
        return !(new PreferCommandLineGit().getValue() && CommandLineGit.isAvailable());
    }
}

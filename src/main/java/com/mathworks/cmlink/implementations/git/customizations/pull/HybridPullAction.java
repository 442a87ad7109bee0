/*
 * Pulls by fetching from the current remote and then merging the fetched commit of the current
 * branch's merge branch, instead of running a single pull command. execute first checks for a
 * detached head, then fetches, looks up the merge branch's fetched commit, merges it with the
 * default merge handling and announces the head change. Any failure is rewrapped as one pull
 * error, and the status broadcaster is told of a change whether or not the pull succeeded.
 */
package com.mathworks.cmlink.implementations.git.customizations.pull;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.git.branch.BranchManager;
import com.mathworks.cmlink.implementations.git.customizations.BranchAction;
import com.mathworks.cmlink.implementations.git.customizations.FetchAction;
import com.mathworks.cmlink.implementations.git.customizations.FetchHeads;
import com.mathworks.cmlink.implementations.git.customizations.GitActionSet;
import com.mathworks.cmlink.implementations.git.customizations.GitCoreAction;
import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.cmlink.implementations.git.remote.RemoteLocator;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.cmlink.implementations.git.ui.merge.DefaultMerge;

import org.eclipse.jgit.api.Git;

public class HybridPullAction extends GitCoreAction
{
    /**
     * Resource key for the description; PullAction uses the same key, so both actions show the
     * same text.
     */
    public static final String KEY = "customization.pull";

    private final BranchManager fBranchManager;
    private final FetchAction fFetchAction;

    public HybridPullAction(GitActionSet gitActionSet)
    {
        super(gitActionSet);
        fBranchManager = BranchAction.createBranchManagerFor(fGitActionSet);
        fFetchAction = new FetchAction(fGitActionSet);
    }

    @Override
    public void execute() throws ConfigurationManagementException
    {
        super.execute();

        try
        {
            // A detached head has no current branch to take a merge branch from, so the pull stops
            // here; the catch below rewraps the GitException thrown here.
            assertCurrentBranchIsNotDetached();
            Git git = fGitActionSet.getGit();

            FetchHeads fetchHeads = FetchAction.fetch(git, fGitActionSet.getProgressMonitor(),
                                                      fGitActionSet.getApplicationInteractor(),
                                                      new RemoteLocator(git).getCurrentRemote());
            String sourceBranchName = fBranchManager.getCurrentBranch().getName();
            String mergeBranchName = fBranchManager.getMergeBranch(sourceBranchName);
            String commitToMerge = fetchHeads.getHexFormatForBranch(mergeBranchName);
            // An empty hex string means the fetch returned nothing for the merge branch; the merge
            // is then skipped, but the head event still fires.
            if (!commitToMerge.isEmpty())
            {
                fBranchManager.merge(commitToMerge, new DefaultMerge());
            }

            fGitActionSet.getHeadChangeBroadcaster().fireHeadChangeEvent();
        }
        catch (Exception exception)
        {
            throw new GitException("exception.unableToPullInChanges", exception);
        }
        finally
        {
            fGitActionSet.getStatusBroadcaster().statusChanged();
        }
    }

    private void assertCurrentBranchIsNotDetached() throws GitException
    {
        if (fBranchManager.getCurrentBranch().isDetached())
        {
            throw new GitException(GitResources.getString("pull.detachedHead"));
        }
    }

    @Override
    public String getDescription()
    {
        return GitResources.getString(KEY);
    }

    public boolean canCancel()
    {
        return false;
    }
}

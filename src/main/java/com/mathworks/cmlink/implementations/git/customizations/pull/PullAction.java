/*
 * Pulls with JGit's own pull command, reporting progress through the action set's monitor and not
 * recursing into submodules, then checks the working tree for conflicts. A conflict list or any
 * other failure surfaces as one pull error. Both status and head listeners are notified in the
 * finally block, even when the pull fails.
 */
package com.mathworks.cmlink.implementations.git.customizations.pull;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.git.customizations.GitActionSet;
import com.mathworks.cmlink.implementations.git.customizations.GitCoreAction;
import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.cmlink.implementations.git.resources.GitResources;

import java.util.Collection;

import org.eclipse.jgit.lib.SubmoduleConfig;

public class PullAction extends GitCoreAction
{
    private static final String KEY = "customization.pull";

    public PullAction(GitActionSet gitActionSet)
    {
        super(gitActionSet);
    }

    public void execute() throws ConfigurationManagementException
    {
        super.execute();

        try
        {
            fGitActionSet.getGit().pull().
                    setProgressMonitor(fGitActionSet.getProgressMonitor()).
                    setRecurseSubmodules(SubmoduleConfig.FetchRecurseSubmodulesMode.NO).
                    call();

            // JGit's pull can finish with merge conflicts left in the tree; this check turns them
            // into an exception, which the catch below wraps again.
            handleAnyConflicts();
        }
        catch (Exception exception)
        {
            throw new GitException("exception.unableToPullInChanges", exception);
        }
        finally
        {
            fGitActionSet.getStatusBroadcaster().statusChanged();
            fGitActionSet.getHeadChangeBroadcaster().fireHeadChangeEvent();
        }
    }

    /**
     * For example, if status reports two conflicting paths, the message carries the collection's
     * toString of both; an empty collection returns normally.
     */
    protected void handleAnyConflicts() throws ConfigurationManagementException
    {
        Collection<String> conflicting;
        try
        {
            conflicting = fGitActionSet.getGit().status().call().getConflicting();
        }
        catch (Exception ex)
        {
            throw new GitException(ex);
        }
        if (!conflicting.isEmpty())
        {
            throw new GitException(GitResources.getString("exception.conflictsDetected", conflicting.toString()));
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

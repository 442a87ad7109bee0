/*
 * Hard-resets the index and working tree to HEAD, discarding uncommitted changes, then tells the
 * status broadcaster that file status changed. HEAD is checked for existence first, and any
 * failure from the check, the reset or the broadcast is rethrown as a GitException.
 */
package com.mathworks.cmlink.implementations.git.customizations;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.cmlink.implementations.git.resources.GitResources;

import org.eclipse.jgit.api.ResetCommand;

public class ResetHeadAction extends GitCoreAction {
    public static final String KEY = "customization.resetHEAD";

    public ResetHeadAction(GitActionSet actionSet) {
        super(actionSet);
        // The returned handler is not kept here; the subclass stores its own.
        actionSet.provideExceptionHandler();
    }

    @Override
    public void execute() throws ConfigurationManagementException{
        super.execute();
        try {
            HeadUtil headUtil = new HeadUtil(fGitActionSet.getGit());
            // Checked before resetting, so the reset command never runs without a HEAD.
            headUtil.assertHeadExists();
            fGitActionSet.getGit()
                         .reset()
                         .setMode(ResetCommand.ResetType.HARD)
                         .setRef("HEAD")
                         .call();
            fGitActionSet.getStatusBroadcaster().statusChanged();
        } catch (Exception e) {
            // Every exception, including ConfigurationManagementException from assertHeadExists,
            // is wrapped in a new GitException.
            throw new GitException(e);
        }
    }

    @Override
    public String getDescription() {
        return GitResources.getString("customization.resetHEAD");
    }

    public boolean canCancel() {
        return false;
    }
}

/*
 * Base for git core actions that holds the shared GitActionSet; its execute only resets the
 * progress monitor's cancelled state, and subclasses reach it through super.execute.
 */
package com.mathworks.cmlink.implementations.git.customizations;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.customization.CoreAction;

public abstract class GitCoreAction implements CoreAction {
    protected final GitActionSet fGitActionSet;

    public GitCoreAction(final GitActionSet gitActionSet) {
        fGitActionSet = gitActionSet;
    }


    public void execute() throws ConfigurationManagementException {
        fGitActionSet.getProgressMonitor().checkAndResetCancelledState();
    }
}

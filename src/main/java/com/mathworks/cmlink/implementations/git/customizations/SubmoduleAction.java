/*
 * Shows a submodule dialog on the Swing event thread, backed by a manager chain built once in the
 * constructor. The chain is a basic manager wrapped to update status through the broadcaster, then
 * wrapped again to broadcast events. getSubmoduleManager returns that same outermost instance, so
 * callers and every dialog share one manager.
 */
package com.mathworks.cmlink.implementations.git.customizations;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.cmlink.implementations.git.submodule.BasicSubmoduleManager;
import com.mathworks.cmlink.implementations.git.submodule.EventBroadcastingSubmoduleManager;
import com.mathworks.cmlink.implementations.git.submodule.StatusUpdatingSubmoduleManager;
import com.mathworks.cmlink.implementations.git.submodule.SubmoduleManager;
import com.mathworks.cmlink.implementations.git.ui.submodule.SubmoduleDialog;

import javax.swing.SwingUtilities;

public class SubmoduleAction extends GitCoreAction {
    public static final String KEY = "SubModuleAction";

    private final EventBroadcastingSubmoduleManager fSubmoduleManager;

    public SubmoduleAction(GitActionSet actionSet) {
        super(actionSet);
        // EventBroadcastingSubmoduleManager is outermost, StatusUpdatingSubmoduleManager sits in
        // the middle and BasicSubmoduleManager over the repository is innermost.
        fSubmoduleManager = new EventBroadcastingSubmoduleManager(
                new StatusUpdatingSubmoduleManager(new BasicSubmoduleManager(actionSet.getGit()),
                                                   actionSet.getStatusBroadcaster()));
    }

    @Override
    public void execute() throws ConfigurationManagementException {
        super.execute();
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Unlike the stash dialog, a new dialog is built on every execute() and none is
                // reused.
                final SubmoduleDialog dialog = new SubmoduleDialog(fGitActionSet, fSubmoduleManager);
                dialog.show();
                // dispose follows show in the same Runnable, so each dialog is released once show
                // returns.
                dialog.dispose();
            }
        });
    }

    public SubmoduleManager getSubmoduleManager() {
        return fSubmoduleManager;
    }


    @Override
    public String getDescription() {
        return GitResources.getString("ui.submodules.action.name");
    }

    public boolean canCancel() {
        return false;
    }
}

/*
 * Creates a stash through the injected StashManager after the base action's execute(). Whatever
 * layering the given manager has, such as status updates, comes from the caller's choice of
 * manager.
 */
package com.mathworks.cmlink.implementations.git.customizations;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.cmlink.implementations.git.stash.StashManager;

public class StashAction extends GitCoreAction {
    public static final String KEY = "gitStashAction";

    private final StashManager fStashManager;

    public StashAction(StashManager stashManager, GitActionSet actionSet) {
        super(actionSet);
        fStashManager = stashManager;
    }

    @Override
    public void execute() throws ConfigurationManagementException {
        super.execute();
        // Runs on the calling thread with no dialog; a ConfigurationManagementException from
        // createStash reaches the caller.
        fStashManager.createStash();
    }

    @Override
    public String getDescription() {
        return GitResources.getString("ui.customization.stash");
    }

    public boolean canCancel() {
        return false;
    }
}

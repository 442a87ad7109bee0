/*
 * Button that creates a stash by running a StashAction, and shows the action's description as its
 * label. GitActionButton handles clicks with the given serial executor and exception handler, and
 * clickAction turns every configuration management failure into a GitException.
 */
package com.mathworks.cmlink.implementations.git.ui.stash;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.git.customizations.GitActionSet;
import com.mathworks.cmlink.implementations.git.customizations.GitCoreAction;
import com.mathworks.cmlink.implementations.git.customizations.StashAction;
import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.cmlink.implementations.git.stash.StashManager;
import com.mathworks.cmlink.implementations.git.ui.GitActionButton;

import java.util.concurrent.Executor;

public class StashChangesButton extends GitActionButton {
    
    private final GitCoreAction fAction;
    
    public StashChangesButton(final StashManager stashManager, 
                              final GitActionSet actionUtilities,
                              final Executor serialExecutor) {
        // The label starts empty because the action that provides it is only built afterwards.
        super("", actionUtilities.provideExceptionHandler(), serialExecutor);

        fAction = new StashAction(stashManager, actionUtilities);
        setText(fAction.getDescription());
        // A fixed component name, so the button can be found by name.
        setName("gitStashAction");
    }

    @Override
    protected void clickAction() throws GitException {
        try {
            fAction.execute();
        } catch (GitException e) {
            // Rethrown unchanged so it is not wrapped a second time.
            throw e;
        } catch (ConfigurationManagementException e) {
            // Other configuration management failures are wrapped to fit the narrower throws
            // clause of clickAction.
            throw new GitException(e);
        }
    }
}

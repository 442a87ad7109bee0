/*
 * Builds a small panel holding one button that resets HEAD after asking the user, through
 * ResetHeadAfterAsking on the given action set and owner. The button is a GitActionButton given
 * the action set's exception handler and the worker executor, and its clickAction runs the action.
 */
package com.mathworks.cmlink.implementations.git.ui;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.git.customizations.GitActionSet;
import com.mathworks.cmlink.implementations.git.customizations.GitCoreAction;
import com.mathworks.cmlink.implementations.git.customizations.ResetHeadAfterAsking;
import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.cmlink.implementations.git.exception.GitExceptionHandler;
import com.mathworks.cmlink.implementations.git.resources.GitIcons;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.concurrent.Executor;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;

public class BranchHeadControls implements ComponentBuilder {
    
    private final JComponent fRoot = new MJPanel();
    private final GitExceptionHandler fExceptionHandler;

    public BranchHeadControls(final GitActionSet pGitActionSet, final Component pOwner, final Executor pWorker) {
        // Taken before create is called, because the button built there is given this handler.
        fExceptionHandler = pGitActionSet.provideExceptionHandler();
        final JButton resetHeadButton = create(new ResetHeadAfterAsking(pGitActionSet, pOwner), "customization.resetHEAD", GitIcons.getResetHeadIcon(), pWorker);
        fRoot.setLayout(new BorderLayout());
        // WEST keeps the button at its preferred width on the left edge.
        fRoot.add(resetHeadButton, BorderLayout.WEST);
     }

    private JButton create(final GitCoreAction pAction, final String pName, final Icon pIcon, final Executor pWorker) {
        final JButton button = new GitActionButton(pAction.getDescription(), fExceptionHandler, pWorker) {
            @Override
            protected void clickAction() throws GitException {
                // A GitException passes through unchanged; any other
                // ConfigurationManagementException is wrapped in one, since clickAction may throw
                // only GitException.
                try {
                    pAction.execute();
                } catch (GitException pE) {
                    throw pE;
                } catch (ConfigurationManagementException pE) {
                    throw new GitException(pE);
                }
            }
        };
        button.setIcon(pIcon);
        button.setName(pName);
        return button;
    }

    @Override
    public JComponent getComponent() {
        return fRoot;
    }
}

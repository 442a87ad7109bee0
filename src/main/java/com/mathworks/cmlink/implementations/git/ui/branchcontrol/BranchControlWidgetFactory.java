/*
 * Turns BranchControl actions into Swing buttons and menu items that run the action against the
 * branch selected in the BranchSelectionModel. Each widget takes its text, tooltip, name and icon
 * from its control. It is then passed through enablabilityManaged, which sets a first enabled
 * state and re-checks it whenever the repository switches branch or the selection changes. Clicks
 * run the Git work through an executor, and GitExceptions go to the shared exception handler.
 */
package com.mathworks.cmlink.implementations.git.ui.branchcontrol;

import com.mathworks.cmlink.implementations.git.branch.BranchPointer;
import com.mathworks.cmlink.implementations.git.branch.EventBroadcastingBranchManager;
import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.cmlink.implementations.git.exception.GitExceptionHandler;
import com.mathworks.cmlink.implementations.git.task.GitExecutor;
import com.mathworks.cmlink.implementations.git.ui.BranchSelectionModel;
import com.mathworks.cmlink.implementations.git.ui.GitActionButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.Executor;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

public class BranchControlWidgetFactory {
    private final EventBroadcastingBranchManager fBranchManager;
    private final BranchSelectionModel fBranchSelectionModel;
    private final GitExceptionHandler fExceptionHandler;
    /**
     * Given only to buttons; menu items submit their work to GitExecutor's shared instance
     * instead.
     */
    private final Executor fExecutor;

    public BranchControlWidgetFactory(final BranchSelectionModel branchSelectionModel,
                                      final EventBroadcastingBranchManager branchManager,
                                      final GitExceptionHandler exceptionHandler,
                                      final Executor executor) {
        fBranchSelectionModel = branchSelectionModel;
        fBranchManager = branchManager;
        fExceptionHandler = exceptionHandler;
        fExecutor = executor;
    }

    public JMenuItem asMenuItem(final BranchControl action) {
        // The cast holds because enablabilityManaged returns the very component it was given, here
        // a BranchControlMenuItem.
        return (JMenuItem) enablabilityManaged(new BranchControlMenuItem(action), action);
    }

    public JComponent asButton(final BranchControl action) {
        return enablabilityManaged(new BranchControlButton(action), action);
    }

    /**
     * Runs through GitActionButton, which gets the factory's exception handler and executor, so a
     * GitException thrown by clickAction is left to that base class.
     */
    private class BranchControlButton extends GitActionButton {
        private final BranchControl iBranchControl;

        private BranchControlButton(final BranchControl branchControl) {
            super(branchControl.getText(), fExceptionHandler, fExecutor);
            setToolTipText(branchControl.getToolTip());
            setName(branchControl.getName());
            setIcon(branchControl.getIcon());
            iBranchControl = branchControl;
        }

        @Override
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
        }

        @Override
        protected void clickAction() throws GitException {
            // The UI selection, not the repository's current branch, is what the action receives
            // as currentlyChecked; with nothing selected the click does nothing.
            BranchPointer branch = fBranchSelectionModel.getSelectedBranch();

            if (branch != null) {
                iBranchControl.performAction(branch, fBranchManager);
            }
        }
    }

    private class BranchControlMenuItem extends JMenuItem {

        private BranchControlMenuItem(final BranchControl branchControl) {
            super(branchControl.getText());
            setToolTipText(branchControl.getToolTip());
            setName(branchControl.getName());
            setIcon(branchControl.getIcon());
            addActionListener(convert(branchControl));
        }

        private ActionListener convert(final BranchControl branchControl) {
            return new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Runs the action off the event thread. Since Runnable cannot throw checked
                    // exceptions, a GitException is caught here and given to the handler.
                    GitExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                BranchPointer branch = fBranchSelectionModel.getSelectedBranch();

                                if (branch != null) {
                                    branchControl.performAction(branch, fBranchManager);
                                }
                            } catch (GitException myException) {
                                fExceptionHandler.handle(myException);
                            }
                        }
                    });
                }
            };
        }
    }

    /**
     * Wires one widget to both event sources. A branch switch passes the new branch straight
     * through. A selection change carries only the selected branch, so the current branch is read
     * again from the manager; if that read fails, the error goes to the handler and the widget
     * keeps its old state.
     */
    private JComponent enablabilityManaged(final JComponent component, final BranchControl action) {
        // The first check passes the selected branch as both arguments. Delete, Merge and plain
        // Switch reject equal branches, so they start disabled; the tracking switch control still
        // starts enabled when the selection is remote.
        setEnabledState(component, action, fBranchSelectionModel.getSelectedBranch());

        fBranchManager.add(new EventBroadcastingBranchManager.AbstractListener() {
            @Override
            public void branchSwitched(BranchPointer branch) {
                setEnabledState(component, action, branch);
            }
        });

        fBranchSelectionModel.add(new BranchSelectionModel.AbstractSelectionListener() {
            @Override
            public void branchSelected(BranchPointer lastSelectedBranch) {
                try {
                    setEnabledState(component, action, fBranchManager.getCurrentBranch());
                } catch (GitException e) {
                    fExceptionHandler.handle(e);
                }
            }
        });
        return component;
    }

    private void setEnabledState(final JComponent component,
                                 final BranchControl action,
                                 final BranchPointer branch) {
        BranchPointer selectedBranch = fBranchSelectionModel.getSelectedBranch();
        // The first argument is the branch being compared against and the second is the UI
        // selection. A null selection yields false without calling isAllowed. The decision is made
        // on the calling thread and only the setEnabled call is deferred.
        final boolean enabled = (selectedBranch != null) && action.isAllowed(branch, selectedBranch);

        // Apply the enabled state later on the EDT.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                component.setEnabled(enabled);
            }
        });
    }
}

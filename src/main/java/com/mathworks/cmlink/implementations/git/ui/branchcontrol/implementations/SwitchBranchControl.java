/*
 * Switches the repository to a chosen local branch and supplies the switch widget's label,
 * tooltip, test name and icon. The switch goes through a WarningBranchManager, which wraps the
 * given BranchManager with the JGit handle and the widget component. isAllowed gates the widget
 * and performAction runs off the event thread.
 */
package com.mathworks.cmlink.implementations.git.ui.branchcontrol.implementations;

import com.mathworks.cmlink.implementations.git.branch.BranchManager;
import com.mathworks.cmlink.implementations.git.branch.BranchPointer;
import com.mathworks.cmlink.implementations.git.branch.WarningBranchManager;
import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.cmlink.implementations.git.resources.GitIcons;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.cmlink.implementations.git.ui.branchcontrol.BranchControl;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.NotEDT;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.eclipse.jgit.api.Git;

/**
 * Action class for switching branch.
 */
public class SwitchBranchControl implements BranchControl {
    public static final String NAME =  "BranchSwitchingWidget";

    /**
     * Given to each WarningBranchManager built in performAction.
     */
    private final Git fGit;
    /**
     * Also passed to the WarningBranchManager on every switch.
     */
    private final JComponent fComponent;

    public SwitchBranchControl(Git git, final JComponent component) {
        fGit = git;
        fComponent = component;
    }

    @Override
    public String getToolTip() {
        return GitResources.getString("ui.switch.tooltip");
    }

    @Override
    public String getText() {
        return GitResources.getString("ui.switch");
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Icon getIcon() {
        return GitIcons.getSwitchIcon();
    }

    @Override
    public boolean isAllowed(final BranchPointer currentlyChecked, final BranchPointer fromWhichToDoIt) {
        // Compares names rather than calling equals, so two pointers with the same name count as
        // the same branch. Virtual and detached targets are refused.
        return !fromWhichToDoIt.isVirtual()
            && !currentlyChecked.getName().equals(fromWhichToDoIt.getName())
            && !fromWhichToDoIt.isDetached();
    }

    @Override
    @ThreadCheck(access = NotEDT.class)
    public void performAction(final BranchPointer currentlyChecked,
                                     final BranchManager branchManager)
        throws GitException {
        // Does nothing for a null pointer or a null name, or when the name matches the current
        // branch. For example, asking to switch to "main" while on "main" is a no-op.
        if (currentlyChecked != null
            && currentlyChecked.getName() != null
            && !currentlyChecked.getName().equals(branchManager.getCurrentBranch().getName())) {
            // A new wrapper is built for each switch, around the manager passed in for this call.
            WarningBranchManager warningBranchManager =
                new WarningBranchManager(branchManager, fGit, fComponent);

            warningBranchManager.switchBranch(currentlyChecked.getName());
        }
    }
}

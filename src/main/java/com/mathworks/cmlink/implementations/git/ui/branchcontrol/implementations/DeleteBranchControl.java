/*
 * Deletes a branch by name through the BranchManager and supplies the label, tooltip, test name
 * and close icon for its widget.
 */
package com.mathworks.cmlink.implementations.git.ui.branchcontrol.implementations;

import com.mathworks.cmlink.implementations.git.branch.BranchManager;
import com.mathworks.cmlink.implementations.git.branch.BranchPointer;
import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.cmlink.implementations.git.resources.GitIcons;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.cmlink.implementations.git.ui.branchcontrol.BranchControl;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.NotEDT;

import javax.swing.Icon;

public class DeleteBranchControl implements BranchControl {
    /**
     * Widget name used by test harnesses to find the delete control.
     */
    public static final String NAME = "branch_delete_button";

    @Override
    public String getToolTip() {
        return GitResources.getString("ui.delete.tooltip");
    }

    @Override
    public String getText() {
        return GitResources.getString("ui.delete");
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Icon getIcon() {
        return GitIcons.getCloseIcon();
    }

    @Override
    public boolean isAllowed(BranchPointer currentlyChecked, BranchPointer fromWhichToDoIt) {
        // Refuses virtual or detached targets and the branch that matches currentlyChecked. For
        // example, selecting "dev" while "main" is given as currentlyChecked is allowed, but
        // selecting "main" is not.
        return !fromWhichToDoIt.isVirtual()
            && !currentlyChecked.equals(fromWhichToDoIt)
            && !fromWhichToDoIt.isDetached();
    }

    @Override
    @ThreadCheck(access = NotEDT.class)
    public void performAction(BranchPointer currentlyChecked, BranchManager branchManager) throws GitException {
        // Deletes the branch passed as currentlyChecked. The widget factory passes the UI
        // selection here, so it is the selected branch that is removed.
        branchManager.deleteBranch(currentlyChecked.getName());
    }
}

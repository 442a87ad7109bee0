package com.mathworks.cmlink.implementations.git.ui.branchcontrol;

import com.mathworks.cmlink.implementations.git.branch.BranchManager;
import com.mathworks.cmlink.implementations.git.branch.BranchPointer;
import com.mathworks.cmlink.implementations.git.exception.GitException;

import javax.swing.Icon;

/**
 * A branch action shown as a button or menu item by BranchControlWidgetFactory. The factory reads
 * the label, tooltip, name and icon once, when it builds the widget, so later changes to them are
 * not picked up.
 */
public interface BranchControl {
    String getText();

    /**
     * @return a more extensive description of the widget's purpose
     */
    String getToolTip();

    /**
     * @return a name for the underlying widget, used for test harness discovery.
     */
    String getName();

    Icon getIcon();

    /**
     * Query whether the performAction operation is permitted to proceed.
     * This is a thread safe operation.
     * <p/>
     * Note: Since this is also used to query whether a widget should be enabled, it must return quickly.
     *
     * @param currentlyChecked the branch active in the Widget's parent UI
     * @param fromWhichToDoIt  which branch do the action from
     * @return should it
     */
    boolean isAllowed(BranchPointer currentlyChecked, BranchPointer fromWhichToDoIt);

    /**
     * Get this action to do what it needs to, around this repos current branch.
     *
     * @param currentlyChecked the branch active in the Widget's parent UI
     * @param branchManager    manager that handles branches.
     * @throws GitException if the git action caused an error.
     */
    void performAction(BranchPointer currentlyChecked,
                              BranchManager branchManager)
        throws GitException;
}

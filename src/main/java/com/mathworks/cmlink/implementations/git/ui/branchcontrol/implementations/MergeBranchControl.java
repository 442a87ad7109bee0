/*
 * Merges a chosen branch into the repository's current branch, always with a DefaultMerge
 * strategy, and supplies the merge widget's label, tooltip, test name and icon. isAllowed gates
 * the widget, and performAction runs the merge off the event thread.
 */
package com.mathworks.cmlink.implementations.git.ui.branchcontrol.implementations;

import com.mathworks.cmlink.implementations.git.branch.BranchManager;
import com.mathworks.cmlink.implementations.git.branch.BranchPointer;
import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.cmlink.implementations.git.resources.GitIcons;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.cmlink.implementations.git.ui.branchcontrol.BranchControl;
import com.mathworks.cmlink.implementations.git.ui.merge.DefaultMerge;
import com.mathworks.cmlink.implementations.git.ui.merge.MergeType;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.NotEDT;

import javax.swing.Icon;

/**
 * Action class for Merge button.
 */
public class MergeBranchControl implements BranchControl {
    public static final String NAME = "BranchMergingWidget";

    /**
     * Created once in the constructor and reused for every merge this control performs.
     */
    private final MergeType fMergeStrategy;

    public MergeBranchControl() {
        fMergeStrategy = new DefaultMerge();
    }

    @Override
    public String getToolTip() {
        return GitResources.getString("ui.merge.tooltip");
    }

    @Override
    public String getText() {
        return GitResources.getString("ui.merge");
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public Icon getIcon() {
        return GitIcons.getMergeIcon();
    }

    @Override
    public boolean isAllowed(final BranchPointer currentlyChecked, final BranchPointer fromWhichToDoIt) {
        // A detached target is accepted only if currentlyChecked is not also detached. With a
        // detached current HEAD and a selected local "dev", the merge is allowed; when both are
        // detached it is refused. Virtual targets and identical branches are always refused.
        return !fromWhichToDoIt.isVirtual()
            && !currentlyChecked.equals(fromWhichToDoIt)
            && (!fromWhichToDoIt.isDetached()
            || !currentlyChecked.isDetached());
    }

    @Override
    @ThreadCheck(access = NotEDT.class)
    public void performAction(final BranchPointer currentlyChecked,
                                     final BranchManager branchManager)
        throws GitException {
        // Skips the merge when the given branch's name equals the current branch's name. A null
        // current branch gives a null name, the comparison fails, and the merge still goes ahead.
        if (currentlyChecked != null
            && !currentlyChecked.getName().equals(nameOf(branchManager.getCurrentBranch()))) {
            branchManager.merge(currentlyChecked.getName(),
                fMergeStrategy);
        }
    }

    private static String nameOf(BranchPointer branch) {
        // Keeps the name comparison above from dereferencing a null current branch.
        return branch == null ? null : branch.getName();
    }
}

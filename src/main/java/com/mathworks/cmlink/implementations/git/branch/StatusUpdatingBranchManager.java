/*
 * Makes listeners aware of branch switches and merges. Each overridden call goes through the
 * decorator base, then tells the status broadcaster the project status changed, and then fires a
 * head change event. Only these two operations are overridden here.
 */
package com.mathworks.cmlink.implementations.git.branch;

import com.mathworks.cmlink.api.StatusBroadcaster;
import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.cmlink.implementations.git.head.HeadCommitInformationProvider;
import com.mathworks.cmlink.implementations.git.ui.merge.MergeType;

/**
 * Fires a status change event for any operation that is likely to have modified the current status of the project
 */
public class StatusUpdatingBranchManager extends BranchManagerDecorator {
    private final StatusBroadcaster fStatusBroadcaster;
    private final HeadCommitInformationProvider fHeadCommitInformationProvider;

    public StatusUpdatingBranchManager(final BranchManager delegate,
                                        final StatusBroadcaster statusBroadcaster,
                                        final HeadCommitInformationProvider headCommitInformationProvider) {
        super(delegate);
        fStatusBroadcaster = statusBroadcaster;
        fHeadCommitInformationProvider = headCommitInformationProvider;
    }

    @Override
    public void switchBranch(final String branch)
            throws GitException {
        super.switchBranch(branch);
        // Both notifications come after the call and outside any try, so a switch that throws
        // sends neither.
        fStatusBroadcaster.statusChanged();
        fHeadCommitInformationProvider.fireHeadChangeEvent();
    }

    @Override
    public void merge(final String branch,
                      final MergeType mergeType) throws GitException {
        try {
            super.merge(branch, mergeType);
        } finally {
            fStatusBroadcaster.statusChanged();
            fHeadCommitInformationProvider.fireHeadChangeEvent();
        }
    }
}

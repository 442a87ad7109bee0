/*
 * Notifies registered listeners after branch changes made through the wrapped manager. Switching
 * and merging notify from a finally block, so listeners hear of them even when the operation
 * throws; creating and deleting notify only after success. Listeners are held in a
 * CopyOnWriteArrayList, so add and remove may run while a notification loop goes over its
 * snapshot. All other operations pass straight through.
 */
package com.mathworks.cmlink.implementations.git.branch;

import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.cmlink.implementations.git.ui.merge.MergeType;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBroadcastingBranchManager extends BranchManagerDecorator {

    /**
     * Duplicates are allowed, and remove drops only the first matching entry.
     */
    private final Collection<Listener> fListeners = new CopyOnWriteArrayList<>();

    public EventBroadcastingBranchManager(BranchManager delegate) {
        super(delegate);
    }

    public void add(final Listener listener) {
        fListeners.add(listener);
    }

    public void remove(final Listener listener) {
        fListeners.remove(listener);
    }

    @Override
    public void switchBranch(final String branch) throws GitException {
        try {
            super.switchBranch(branch);
        } finally {
            // The current branch is read again even after a failed switch, so listeners get
            // whichever branch is actually checked out; if this read throws, its exception
            // replaces the one from the switch.
            BranchPointer newBranch = super.getCurrentBranch();
            for (Listener listener : fListeners) {
                listener.branchSwitched(newBranch);
            }
        }
    }

    @Override
    public void createBranch(final BranchParameters branchParameters) throws GitException {
        super.createBranch(branchParameters);
        for (Listener listener : fListeners) {
            listener.branchCreated();
        }
    }

    @Override
    public void deleteBranch(final String branchName) throws GitException {
        super.deleteBranch(branchName);
        for (Listener listener : fListeners) {
            listener.branchDeleted();
        }
    }

    @Override
    public void merge(final String branch, final MergeType mergeType) throws GitException {
        try {
            super.merge(branch, mergeType);
        } finally {
            for (Listener listener : fListeners) {
                listener.branchMerged();
            }
        }
    }

    public interface Listener {
        void branchCreated();
        void branchSwitched(final BranchPointer branchPointer);
        void branchMerged();
        void branchDeleted();
    }

    /**
     * Empty bodies let a listener override only the events it cares about.
     */
    public static abstract class AbstractListener implements Listener {
        @Override
        public void branchCreated() {}
        @Override
        public void branchSwitched(BranchPointer branch) {}
        @Override
        public void branchMerged() {}
        @Override
        public void branchDeleted() {}
    }

}

/*
 * Suspends a file-change tracker while branch operations that change the repository run: checkout,
 * branch creation and deletion, merge and setting origin. Each override wraps its super call in a
 * Task and hands it to run, which disables the tracker, runs the task and closes the handle that
 * disable returned, whether the task finishes or fails. Read-only queries pass straight through
 * without disabling anything.
 */
package com.mathworks.cmlink.implementations.git.branch;

import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.cmlink.implementations.git.ui.merge.MergeType;
import com.mathworks.toolbox.cmlinkutils.file.watch.Disableable;

public class ExternalEditManagingBranchManager extends BranchManagerDecorator {

    private final Disableable fExternalChangeTracker;

    public ExternalEditManagingBranchManager(BranchManager delegate, Disableable externalChangeTracker) {
        super(delegate);
        fExternalChangeTracker = externalChangeTracker;
    }

    @Override
    public void switchBranch(final String branch) throws GitException {
        run(new Task() {
            @Override
            public void run() throws GitException {
                // The qualified super is needed because a plain super inside the anonymous Task
                // would refer to Task's own supertype, not to the decorator.
                ExternalEditManagingBranchManager.super.switchBranch(branch);
            }
        });
    }

    @Override
    public void createBranch(final BranchParameters branchParameters) throws GitException {
        run(new Task() {
            @Override
            public void run() throws GitException {
                ExternalEditManagingBranchManager.super.createBranch(branchParameters);
            }
        });
    }

    @Override
    public void deleteBranch(final String branch) throws GitException {
        run(new Task() {
            @Override
            public void run() throws GitException {
                ExternalEditManagingBranchManager.super.deleteBranch(branch);
            }
        });
    }

    @Override
    public void merge(final String branchName, final MergeType mergeType) throws GitException {
        run(new Task() {
            @Override
            public void run() throws GitException {
                ExternalEditManagingBranchManager.super.merge(branchName, mergeType);
            }
        });
    }

    @Override
    public void setOrigin(final String remoteRepository) throws GitException {
        run(new Task() {
            @Override
            public void run() throws GitException {
                ExternalEditManagingBranchManager.super.setOrigin(remoteRepository);
            }
        });
    }

    private void run(final Task task) throws GitException {
        // Try-with-resources closes the handle from disable on every exit path, including when the
        // task throws.
        try (AutoCloseable ignored = fExternalChangeTracker.disable()) {
            task.run();
        } catch (GitException e) {
            throw e;
        } catch (Exception e) {
            throw new GitException(e);
        }
    }

    /**
     * Like Runnable but allowed to throw GitException, so run can tell it apart from other
     * failures.
     */
    private interface Task {
        void run() throws GitException;
    }

}

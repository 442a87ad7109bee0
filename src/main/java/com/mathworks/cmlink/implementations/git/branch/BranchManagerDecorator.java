/*
 * Forwards every BranchManager call unchanged to a wrapped delegate, giving subclasses a base on
 * which they override only the operations they extend. EventBroadcastingBranchManager,
 * ExternalEditManagingBranchManager and PathDisablingBranchManager reach the delegate through
 * super, so several of them can be stacked around a BasicBranchManager, each adding its own
 * behaviour before passing the call inward. Calls that a subclass leaves alone, such as the
 * read-only queries, go straight through.
 */
package com.mathworks.cmlink.implementations.git.branch;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.cmlink.implementations.git.ui.merge.MergeType;

import java.util.Collection;

import org.eclipse.jgit.lib.ObjectId;

public class BranchManagerDecorator implements BranchManager {
    /**
     * The next manager inward. Every call ends up here unless a subclass intercepts it first, and
     * it is stored as given without a null check.
     */
    private final BranchManager fDelegate;

    public BranchManagerDecorator(BranchManager delegate) {
        fDelegate = delegate;
    }

    @Override
    public Collection<BranchPointer> getLocalBranches() throws GitException {
        return fDelegate.getLocalBranches();
    }

    @Override
    public Collection<BranchPointer> getRemoteBranches() throws GitException {
        return fDelegate.getRemoteBranches();
    }

    @Override
    public String getCommitForHead() throws ConfigurationManagementException {
        return fDelegate.getCommitForHead();
    }

    @Override
    public String getCommitForBranch(String branch) throws GitException {
        return fDelegate.getCommitForBranch(branch);
    }

    @Override
    public ObjectId getCommitIdForBranch(String branch) throws GitException {
        return fDelegate.getCommitIdForBranch(branch);
    }

    @Override
    public String getMergeBranch(String branch) throws GitException {
        return fDelegate.getMergeBranch(branch);
    }

    @Override
    public void switchBranch(String branch) throws GitException {
        fDelegate.switchBranch(branch);
    }

    @Override
    public void createBranch(BranchParameters branchParameters) throws GitException {
        fDelegate.createBranch(branchParameters);
    }

    @Override
    public void deleteBranch(String branchName) throws GitException {
        fDelegate.deleteBranch(branchName);
    }

    @Override
    public BranchPointer getCurrentBranch() throws GitException {
        return fDelegate.getCurrentBranch();
    }

    @Override
    public void merge(String branch, MergeType mergeType) throws GitException {
        fDelegate.merge(branch, mergeType);
    }

    @Override
    public void setOrigin(String url) throws GitException {
        fDelegate.setOrigin(url);
    }

    @Override
    public String getBranchStatus() {
        return fDelegate.getBranchStatus();
    }
}

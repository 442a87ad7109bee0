/*
 * Declares the branch operations the Git integration uses: listing branches, resolving commits,
 * checking out, creating, deleting and merging branches, setting origin and reporting repository
 * state. BasicBranchManager implements them on JGit, and BranchManagerDecorator forwards each one
 * to a wrapped instance so that subclasses can add behaviour around selected operations.
 */
package com.mathworks.cmlink.implementations.git.branch;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.cmlink.implementations.git.ui.merge.MergeType;

import java.util.Collection;

import org.eclipse.jgit.lib.ObjectId;

public interface BranchManager {
    Collection<BranchPointer> getLocalBranches() throws GitException;
    Collection<BranchPointer> getRemoteBranches() throws GitException;
    String getCommitForHead() throws ConfigurationManagementException;

    String getCommitForBranch(String branch) throws GitException;

    ObjectId getCommitIdForBranch(String branch) throws GitException;
    /**
     * BasicBranchManager answers this with the full ref under refs/heads/ that the branch merges
     * from.
     */
    String getMergeBranch(String branch) throws GitException;
    void switchBranch(String branch) throws GitException;
    void createBranch(BranchParameters branchParameters) throws GitException;
    void deleteBranch(String branchName) throws GitException;
    BranchPointer getCurrentBranch() throws GitException;
    void merge(String branch, MergeType mergeType) throws GitException;
    void setOrigin(String url) throws GitException;
    String getBranchStatus();
}

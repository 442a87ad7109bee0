/*
 * Immutable pair of a branch name and the revision it starts from; the one-argument constructor
 * starts from HEAD, the current commit.
 */
package com.mathworks.cmlink.implementations.git.customizations;

public class BranchParameters {
    private final String fBranchName;
    private final String fStartPoint;


    public BranchParameters(final String branchName) {
        this(branchName, "HEAD");
    }

    public BranchParameters(final String branchName, final String startPoint) {
        fBranchName = branchName;
        fStartPoint = startPoint;
    }

    public String getName() {
        return fBranchName;
    }

    public String getStartPoint() {
        return fStartPoint;
    }
}

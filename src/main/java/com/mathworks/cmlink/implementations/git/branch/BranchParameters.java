/*
 * Carries the inputs for creating a branch: its name, the revision it starts from, and whether it
 * should track an upstream. The shorter constructors default the start point to HEAD and tracking
 * to false.
 */
package com.mathworks.cmlink.implementations.git.branch;

public class BranchParameters {
    private final String fBranchName;
    private final String fStartingCommit;
    private final boolean fTracking;

    public BranchParameters(String branchName) {
        // HEAD is resolved only when the branch is created, so the start point is whatever is
        // checked out at that moment.
        this(branchName, "HEAD");
    }

    public BranchParameters(String branchName, String startingCommit) {
        this(branchName, startingCommit, false);
    }

    public BranchParameters(String branchName, String startingCommit, boolean isTracking) {
        fBranchName = branchName;
        fStartingCommit = startingCommit;
        fTracking = isTracking;
    }

    public String getName() {
        return fBranchName;
    }

    public String getStartPoint() {
        return fStartingCommit;
    }

    public boolean isTracking() {
        return fTracking;
    }
}

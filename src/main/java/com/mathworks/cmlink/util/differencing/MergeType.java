/*
 * Picks between a diff that lets the user merge and one that only shows differences.
 */
package com.mathworks.cmlink.util.differencing;

public enum MergeType {
    ALLOW_MERGE(true),
    DIFF_ONLY(false);

    /**
     * True only for ALLOW_MERGE.
     */
    private final boolean fComparisonParameterAllowMerging;

    MergeType(boolean comparisonParameterAllowMerging) {
        this.fComparisonParameterAllowMerging = comparisonParameterAllowMerging;
    }

    public boolean comparisonParameterAllowMerging() {
        return fComparisonParameterAllowMerging;
    }
}

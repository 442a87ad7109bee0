// Stand-in for MATLAB's Comparison Tool (com.mathworks.comparisons): comparison sides fixed at creation.
package com.mathworks.comparisons.scm;

public class ImmutableSourceControlComparisonData implements SourceControlComparisonData {
    private final FileInformation fLeft;
    private final FileInformation fRight;

    public ImmutableSourceControlComparisonData(FileInformation left, FileInformation right) {
        fLeft = left;
        fRight = right;
    }

    @Override
    public FileInformation getLeft() {
        return fLeft;
    }

    @Override
    public FileInformation getRight() {
        return fRight;
    }
}

// Stand-in for MATLAB's Comparison Tool (com.mathworks.comparisons): the two sides of a comparison.
package com.mathworks.comparisons.scm;

public interface SourceControlComparisonData {
    FileInformation getLeft();

    FileInformation getRight();
}

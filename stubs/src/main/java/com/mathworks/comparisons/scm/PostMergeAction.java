// Stand-in for MATLAB's Comparison Tool (com.mathworks.comparisons): what runs after the user
// accepts a merge.
package com.mathworks.comparisons.scm;

import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.toolbox.shared.computils.progress.ProgressTask;

public interface PostMergeAction {
    void execute(ProgressTask task) throws ComparisonException;
}

// Stand-in for MATLAB's Comparison Tool (com.mathworks.comparisons): a named option of a
// comparison, with the value it has when not set.
package com.mathworks.comparisons.param;

public interface ComparisonParameter<T> {
    String getName();

    T getDefaultValue();
}

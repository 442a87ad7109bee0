// Stand-in for MATLAB's Comparison Tool (com.mathworks.comparisons): the options of one comparison.
package com.mathworks.comparisons.param;

public interface ComparisonParameterSet {
    <T> void setValue(ComparisonParameter<T> parameter, T value);

    // The value set for the parameter, else its default value.
    <T> T getValue(ComparisonParameter<T> parameter);
}

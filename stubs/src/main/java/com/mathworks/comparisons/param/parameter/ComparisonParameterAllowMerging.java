// Stand-in for MATLAB's Comparison Tool (com.mathworks.comparisons): whether the user may merge
// from one side of a comparison into the other (not by default).
package com.mathworks.comparisons.param.parameter;

import com.mathworks.comparisons.param.ComparisonParameter;

public final class ComparisonParameterAllowMerging implements ComparisonParameter<Boolean> {
    private static final ComparisonParameterAllowMerging sInstance = new ComparisonParameterAllowMerging();

    private ComparisonParameterAllowMerging() {
    }

    public static ComparisonParameterAllowMerging getInstance() {
        return sInstance;
    }

    @Override
    public String getName() {
        return "AllowMerging";
    }

    @Override
    public Boolean getDefaultValue() {
        return Boolean.FALSE;
    }
}

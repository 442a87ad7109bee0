// Stand-in for MATLAB's Comparison Tool (com.mathworks.comparisons): options kept in a map.
package com.mathworks.comparisons.param.impl;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mathworks.comparisons.param.ComparisonParameter;
import com.mathworks.comparisons.param.ComparisonParameterSet;

public class ComparisonParameterSetImpl implements ComparisonParameterSet {
    private final Map<ComparisonParameter<?>, Object> fValues = new LinkedHashMap<ComparisonParameter<?>, Object>();

    @Override
    public synchronized <T> void setValue(ComparisonParameter<T> parameter, T value) {
        fValues.put(parameter, value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T> T getValue(ComparisonParameter<T> parameter) {
        return fValues.containsKey(parameter) ? (T) fValues.get(parameter) : parameter.getDefaultValue();
    }
}

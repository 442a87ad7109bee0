// Stand-in for MATLAB's Comparison Tool (com.mathworks.comparisons): a comparison or merge failed.
package com.mathworks.comparisons.exception;

public class ComparisonException extends Exception {
    public ComparisonException(Throwable cause) {
        super(cause);
    }
}

// Stand-in for MathWorks' computils library (com.mathworks.toolbox.shared.computils), not the real library.
package com.mathworks.toolbox.shared.computils.collections;

public interface Transformer<S, T, E extends Exception> {
    T transform(S source) throws E;
}

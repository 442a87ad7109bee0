// Stand-in for MathWorks' computils library (com.mathworks.toolbox.shared.computils), not the real library.
package com.mathworks.toolbox.shared.computils.collections;

public interface SafeTransformer<S, T> extends Transformer<S, T, RuntimeException> {
    @Override
    T transform(S source);
}

// Stand-in for MathWorks' computils library (com.mathworks.toolbox.shared.computils), not the real library.
// A filter is a transformer that keeps an accepted element and drops the others (null).
package com.mathworks.toolbox.shared.computils.collections;

public abstract class SafeListFilter<T> implements SafeTransformer<T, T> {
    public abstract boolean accept(T element);

    @Override
    public T transform(T element) {
        return accept(element) ? element : null;
    }
}

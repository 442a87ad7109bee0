// Stand-in for MathWorks' cmlinkutils library (com.mathworks.toolbox.cmlinkutils), not the real library.
// Applies a modification to a value.
package com.mathworks.toolbox.cmlinkutils.types;

public interface Applicator<T> {
    void apply(T value);
}

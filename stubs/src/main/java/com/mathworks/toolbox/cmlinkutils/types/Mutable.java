// Stand-in for MathWorks' cmlinkutils library (com.mathworks.toolbox.cmlinkutils), not the real library.
// A value that can be read, replaced and watched.
package com.mathworks.toolbox.cmlinkutils.types;

public interface Mutable<T> {
    T get();

    void set(T value);

    void add(Listener<T> listener);

    interface Listener<T> {
        void valueChanged(T newValue);
    }
}

// Stand-in for MathWorks' cmlinkutils library (com.mathworks.toolbox.cmlinkutils), not the real library.
// Calls a method on a delegate by reflection.
package com.mathworks.toolbox.cmlinkutils.reflection;

import java.lang.reflect.InvocationTargetException;

public interface Caller {
    Object callOnDelegate(Object delegate, Object... args)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException;

    void runOnDelegate(Object delegate, Object... args)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException;
}

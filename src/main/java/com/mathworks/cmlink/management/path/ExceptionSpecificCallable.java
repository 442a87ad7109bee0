/*
 * A callable whose call declares one chosen checked exception type.
 */
package com.mathworks.cmlink.management.path;

public interface ExceptionSpecificCallable<T, E extends Exception> {
    T call() throws E;
}

/*
 * Callback with a single no-argument terminate method.
 */
package com.mathworks.cmlink.api;

public interface TerminationListener {
    void terminate();
}

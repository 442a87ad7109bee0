/*
 * Lets a TerminationListener register and unregister for termination notices.
 */
package com.mathworks.cmlink.api;

public interface Terminator {
    void subscribe(TerminationListener listener);

    void unsubscribe(TerminationListener listener);
}

/*
 * Implements Terminator with empty subscribe and unsubscribe, so listeners are never stored and
 * never told of termination.
 */
package com.mathworks.cmlink.util.interactor;

import com.mathworks.cmlink.api.TerminationListener;
import com.mathworks.cmlink.api.Terminator;

public class NullTerminator implements Terminator {
    @Override public void subscribe(TerminationListener _terminationListener) {
    }

    @Override public void unsubscribe(TerminationListener _terminationListener) {
    }
}

/*
 * Terminator whose subscribe and unsubscribe do nothing, so a subscribed listener is never told to
 * terminate.
 */
package com.mathworks.cmlink.util.system;

import com.mathworks.cmlink.api.TerminationListener;
import com.mathworks.cmlink.api.Terminator;

public class NullTerminator implements Terminator {

    @Override
    public void subscribe(TerminationListener pTerminationListener) {

    }

    @Override
    public void unsubscribe(TerminationListener pListener) {

    }
}

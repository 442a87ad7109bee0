package com.mathworks.cmlink.util.system;

import com.mathworks.cmlink.api.TerminationListener;
import com.mathworks.cmlink.api.Terminator;

/**
 * Terminator that does nothing. No listeners will ever get notified that the user has canceled anything.
 */
public class NullTerminator implements Terminator {
    /**
     * The listener is discarded, so its terminate method is never called.
     */
    public void subscribe(TerminationListener listener) {
    }
}

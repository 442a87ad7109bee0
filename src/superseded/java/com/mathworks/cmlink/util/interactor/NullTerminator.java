/*
 * Terminator that ignores subscribe and keeps no reference to the listener.
 */
package com.mathworks.cmlink.util.interactor;

import com.mathworks.cmlink.api.TerminationListener;
import com.mathworks.cmlink.api.Terminator;

public class NullTerminator implements Terminator {

    public void subscribe(TerminationListener terminationListener) {}

}

/*
 * Bundles the host-side services an adapter can pull: terminator, progress, status, exception
 * handling and the parent window.
 */
package com.mathworks.cmlink.api;

import java.awt.Frame;

public interface ApplicationInteractor {
    Terminator getTerminator();

    ProgressIndicator getProgressIndicator();

    StatusBroadcaster getStatusBroadcaster();

    ExceptionHandler getExceptionHandler();

    Frame getParentFrame();
}

/*
 * Adapts a public application interactor to the internal interactor interface by forwarding every
 * getter to the wrapped delegate, with no caching or extra logic.
 */
package com.mathworks.cmlink.util.adapter.wrappers;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ExceptionHandler;
import com.mathworks.cmlink.api.ProgressIndicator;
import com.mathworks.cmlink.api.StatusBroadcaster;
import com.mathworks.cmlink.api.Terminator;
import com.mathworks.cmlink.util.internalapi.InternalApplicationInteractor;

import java.awt.Window;

public class ApplicationInteractorWrapper implements InternalApplicationInteractor {
    /**
     * Delegate given at construction; every call goes to it.
     */
    private final ApplicationInteractor fDelegate;

    public ApplicationInteractorWrapper(final ApplicationInteractor delegate) {
        fDelegate = delegate;
    }

    @Override
    public Terminator getTerminator() {
        return fDelegate.getTerminator();
    }

    @Override
    public ProgressIndicator getProgressIndicator() {
        return fDelegate.getProgressIndicator();
    }

    @Override
    public StatusBroadcaster getStatusBroadcaster() {
        return fDelegate.getStatusBroadcaster();
    }

    @Override
    public ExceptionHandler getExceptionHandler() {
        return fDelegate.getExceptionHandler();
    }

    @Override
    public Window getParentWindow() {
        // The internal interface asks for a window, while the delegate exposes a parent frame;
        // that frame is returned as the window.
        return fDelegate.getParentFrame();
    }
}

package com.mathworks.cmlink.util.internalapi;

import com.mathworks.cmlink.api.ExceptionHandler;
import com.mathworks.cmlink.api.ProgressIndicator;
import com.mathworks.cmlink.api.StatusBroadcaster;
import com.mathworks.cmlink.api.Terminator;

import java.awt.Window;

/**
 * An interface for accessing elements of an application interactor. This differs from the
 * ApplicationInteractor in that the parent is given as a Window.
 */
public interface InternalApplicationInteractor {

    /**
     * Gets a {@link com.mathworks.cmlink.api.Terminator Terminator}
     */
    public Terminator getTerminator();

    /**
     * Gets a {@link com.mathworks.cmlink.api.ProgressIndicator ProgressIndicator}
     */
    public ProgressIndicator getProgressIndicator();

    /**
     * Gets a {@link com.mathworks.cmlink.api.StatusBroadcaster StatusBroadcaster} to allow
     * communication of human readable information to a given application.
     */
    public StatusBroadcaster getStatusBroadcaster();

    /**
     * Gets an {@link com.mathworks.cmlink.api.ExceptionHandler ExceptionHandler} that dictates how
     * exceptions are handled by the calling application
     */
    public ExceptionHandler getExceptionHandler();

    /**
     * Gets the Window that the calling interactor is associated with for parentage purposes
     */
    public Window getParentWindow();

}

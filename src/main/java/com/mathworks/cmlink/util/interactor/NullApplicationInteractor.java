/*
 * Supplies an ApplicationInteractor whose parts all do nothing. Each getter builds a new no-op
 * object, so repeated calls never share an instance.
 */
package com.mathworks.cmlink.util.interactor;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ExceptionHandler;
import com.mathworks.cmlink.api.ProgressIndicator;
import com.mathworks.cmlink.api.StatusBroadcaster;
import com.mathworks.cmlink.api.Terminator;

import java.awt.Frame;

/**
 * A simple base implementation for an ApplicationInteractor
 */
public class NullApplicationInteractor implements ApplicationInteractor {
    public Terminator getTerminator() {
        return new NullTerminator();
    }

    public ProgressIndicator getProgressIndicator() {
        return new NullProgressIndicator();
    }

    public StatusBroadcaster getStatusBroadcaster() {
        return new NullStatusBroadcaster();
    }

    public ExceptionHandler getExceptionHandler() {
        return new NullExceptionHandler();
    }

    /**
     * Always null, so callers get no parent frame from this interactor.
     */
    public Frame getParentFrame() {
        return null;
    }
}

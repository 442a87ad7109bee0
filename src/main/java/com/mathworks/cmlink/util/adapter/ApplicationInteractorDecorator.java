/*
 * Wraps an ApplicationInteractor and hands each getter straight to it, so a subclass can replace
 * one service, such as the progress indicator or parent frame, and inherit the rest.
 */
package com.mathworks.cmlink.util.adapter;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ExceptionHandler;
import com.mathworks.cmlink.api.ProgressIndicator;
import com.mathworks.cmlink.api.StatusBroadcaster;
import com.mathworks.cmlink.api.Terminator;

import java.awt.Frame;

public class ApplicationInteractorDecorator implements ApplicationInteractor {

    private final ApplicationInteractor fDelegate;

    /**
     * There is no null check: a null delegate is stored and fails only when a getter runs.
     */
    public ApplicationInteractorDecorator(ApplicationInteractor delegate) {
        fDelegate = delegate;
    }

    public Terminator getTerminator() {
        return fDelegate.getTerminator();
    }

    public ProgressIndicator getProgressIndicator() {
        return fDelegate.getProgressIndicator();
    }

    public StatusBroadcaster getStatusBroadcaster() {
        return fDelegate.getStatusBroadcaster();
    }

    public ExceptionHandler getExceptionHandler() {
        return fDelegate.getExceptionHandler();
    }

    public Frame getParentFrame() {
        return fDelegate.getParentFrame();
    }
}

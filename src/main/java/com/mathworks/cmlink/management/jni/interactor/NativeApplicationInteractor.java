/*
 * Supplies the ApplicationInteractor parts, all built from one native pointer: the terminator,
 * progress indicator, status broadcaster and exception handler each receive the same value. The
 * static block loads the cmlink_jni_interactor library when this class initializes, and that
 * happens before any part is created. No parent frame is offered.
 */
package com.mathworks.cmlink.management.jni.interactor;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ExceptionHandler;
import com.mathworks.cmlink.api.ProgressIndicator;
import com.mathworks.cmlink.api.StatusBroadcaster;
import com.mathworks.cmlink.api.Terminator;

import java.awt.Frame;

public class NativeApplicationInteractor implements ApplicationInteractor {
    static {
        final String JNI_INTERACTOR_LIB_NAME = "cmlink_jni_interactor";
        System.loadLibrary(JNI_INTERACTOR_LIB_NAME);
    }

    private final Terminator fTerminator;
    private final ProgressIndicator fProgressIndicator;
    private final StatusBroadcaster fStatusBroadcaster;
    private final ExceptionHandler fExceptionHandler;

    /**
     * The pointer is passed on unchecked; each part stores or ignores it independently.
     */
    public NativeApplicationInteractor(final long applicationInteractorPtr) {
        fTerminator = new NativeTerminator(applicationInteractorPtr);
        fProgressIndicator = new NativeProgressIndicator(applicationInteractorPtr);
        fStatusBroadcaster = new NativeStatusBroadcaster(applicationInteractorPtr);
        fExceptionHandler = new NativeExceptionHandler(applicationInteractorPtr);
    }

    @Override
    public Terminator getTerminator() {
        return fTerminator;
    }

    @Override
    public ProgressIndicator getProgressIndicator() {
        return fProgressIndicator;
    }

    @Override
    public StatusBroadcaster getStatusBroadcaster() {
        return fStatusBroadcaster;
    }

    @Override
    public ExceptionHandler getExceptionHandler() {
        return fExceptionHandler;
    }

    /**
     * Returns null, so callers get no window to parent their dialogs on.
     */
    @Override
    public Frame getParentFrame() {
        return null;
    }

}

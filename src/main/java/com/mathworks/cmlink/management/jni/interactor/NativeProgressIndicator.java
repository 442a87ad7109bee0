/*
 * Keeps the latest message and percentage and pushes both to native code whenever either one
 * changes, so each native call carries the full current state.
 */
package com.mathworks.cmlink.management.jni.interactor;

import com.mathworks.cmlink.api.ProgressIndicator;

public class NativeProgressIndicator implements ProgressIndicator {
    private final long fApplicationInteractorPointer;
    /**
     * volatile makes a value written by one thread visible to a setter running on another thread
     * when it reads both fields in update.
     */
    private volatile String fMessage;
    private volatile double fPercentComplete;

    public NativeProgressIndicator(final long applicationInteractorPointer) {
        fApplicationInteractorPointer = applicationInteractorPointer;
        fMessage = "";
        // -1 means the progress is not known yet
        fPercentComplete = -1.0;
    }

    @Override
    public void setProgress(final double percentComplete) {
        fPercentComplete = percentComplete;
        update();
    }

    @Override
    public void setCurrentMessage(final String currentMessage) {
        fMessage = currentMessage;
        update();
    }

    /**
     * Sends both fields even when only one changed; for example, setProgress(50) after
     * setCurrentMessage("x") sends "x" and 50.0.
     */
    private void update() {
        setProgressNative(fApplicationInteractorPointer, fMessage, fPercentComplete);
    }

    public static native void setProgressNative(long applicationInteractorPointer, String message, double percentComplete);
}

/*
 * Passes termination listener subscriptions to native code. subscribe and unsubscribe hand the
 * listener object and the stored pointer to native methods, and no listener list is kept in Java.
 */
package com.mathworks.cmlink.management.jni.interactor;

import com.mathworks.cmlink.api.TerminationListener;
import com.mathworks.cmlink.api.Terminator;

public class NativeTerminator implements Terminator {
    static {
        final String JNI_INTERACTOR_LIB_NAME = "cmlink_jni_interactor";
        System.loadLibrary(JNI_INTERACTOR_LIB_NAME);
    }

    private final long fNativePointer;

    public NativeTerminator(final long applicationInteractorPtr) {
        this.fNativePointer = applicationInteractorPtr;
    }

    @Override
    public void subscribe(final TerminationListener listener) {
        subscribeNative(fNativePointer, listener);
    }

    @Override
    public void unsubscribe(final TerminationListener listener) {
        unsubscribeNative(fNativePointer, listener);
    }

    public static native void subscribeNative(final long applicationInteractorPtr, final TerminationListener listener);

    public static native void unsubscribeNative(final long applicationInteractorPtr, final TerminationListener listener);
}

/*
 * Forwards each status change notification to native code together with the pointer it was built
 * with, and holds no other state.
 */
package com.mathworks.cmlink.management.jni.interactor;

import com.mathworks.cmlink.api.StatusBroadcaster;

public class NativeStatusBroadcaster implements StatusBroadcaster {
    private final long fApplicationInteractorPointer;

    public NativeStatusBroadcaster(final long applicationInteractorPointer) {
        fApplicationInteractorPointer = applicationInteractorPointer;
    }

    @Override
    public void statusChanged() {
        statusChangedNative(fApplicationInteractorPointer);
    }

    /**
     * This class does not load the native library itself, so the library must already be loaded
     * when this method is called.
     */
    public static native void statusChangedNative(long applicationInteractorPointer);
}

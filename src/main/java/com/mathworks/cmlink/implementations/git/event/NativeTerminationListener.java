package com.mathworks.cmlink.implementations.git.event;

import com.mathworks.cmlink.api.TerminationListener;

public class NativeTerminationListener implements TerminationListener
{
    /**
     * Opaque token handed back unchanged to native code. Java code never reads or changes it.
     */
    private final long fNativePointer;

    public NativeTerminationListener(long nativePointer)
    {
        fNativePointer = nativePointer;
    }

    /*
       Forwards the termination request to native code through the stored pointer.
     */
    @Override
    public void terminate()
    {
        nativeTerminate(fNativePointer);
    }

    private static native void nativeTerminate(long token);
}

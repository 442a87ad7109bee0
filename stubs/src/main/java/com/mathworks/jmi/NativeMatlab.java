// Stand-in for MATLAB's com.mathworks.jmi library (plain Java, no native code): which thread
// is MATLAB's.
package com.mathworks.jmi;

public final class NativeMatlab {
    private NativeMatlab() {
    }

    // True on the thread that runs the work handed to Matlab.whenMatlabReady.
    public static boolean nativeIsMatlabThread() {
        return Matlab.isMatlabThread();
    }
}

// Stand-in for MATLAB's com.mathworks.mvm.context library: the running MATLAB, which evaluates
// commands on its thread (through the com.mathworks.jmi stand-in).
package com.mathworks.mvm.context;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import com.mathworks.jmi.Matlab;

public final class MvmContext {
    private static final MvmContext sInstance = new MvmContext();

    private MvmContext() {
    }

    public static MvmContext get() {
        return sInstance;
    }

    // Queues the command on the MATLAB thread; the future gives its result or its error.
    public Future<Object> eval(String command) {
        FutureTask<Object> task = new FutureTask<Object>(() -> Matlab.mtEval(command, 0));
        Matlab.whenMatlabReady(task);
        return task;
    }
}

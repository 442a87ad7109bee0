// Stand-in for MathWorks' computils library (com.mathworks.toolbox.shared.computils), not the real library.
package com.mathworks.toolbox.shared.computils.threads;

import java.awt.EventQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public final class ThreadUtils {
    private ThreadUtils() {
    }

    // Runs the callable on the event thread (directly when already there) and waits for its result;
    // whatever it throws comes back as the cause of an ExecutionException.
    public static <T> T callOnEDT(Callable<T> callable) throws InterruptedException, ExecutionException {
        FutureTask<T> task = new FutureTask<T>(callable);
        if (EventQueue.isDispatchThread()) {
            task.run();
        } else {
            EventQueue.invokeLater(task);
        }
        return task.get();
    }

    // The stack frame of the method that called the method asking.
    public static StackTraceElement getCaller() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        return stack.length > 2 ? stack[2] : stack[stack.length - 1];
    }
}

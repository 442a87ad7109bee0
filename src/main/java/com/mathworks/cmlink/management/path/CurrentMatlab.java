/*
 * Runs a task on the MATLAB thread and blocks the caller until it finishes, then returns its
 * result. A failure of the task, and cancellation or interruption of the wait, are each reported
 * as a ConfigurationManagementException with a localized message.
 */
package com.mathworks.cmlink.management.path;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.util.resources.CMUtilResources;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;

public class CurrentMatlab {
    public static <T> T invokeAndWaitWhenMatlabIdle(final Callable<T> task)
        throws ConfigurationManagementException
    {
        final RunnableFuture<T> future = new FutureTask<>(task);
        // On the MATLAB thread the task runs at once, because queueing it and then waiting here
        // would block the very thread that has to run it.
        if (NativeMatlab.nativeIsMatlabThread()) {
            future.run();
        } else {
            Matlab.whenMatlabReady(future);
        }
        
        T result;
        try {
            result = future.get();
        } catch (ExecutionException exception) {
            // The message of the task's own exception goes into the localized text, and the full
            // ExecutionException is kept as the cause.
            final String message = exception.getCause().getMessage();
            throw new ConfigurationManagementException(CMUtilResources.getString("MATLAB.ExceptionThrown", new Object[]{message}), exception);
        } catch (CancellationException|InterruptedException exception) {
            throw new ConfigurationManagementException(CMUtilResources.getString("MATLAB.Cancelled"), exception);
        }
        
        return result;
    }
}

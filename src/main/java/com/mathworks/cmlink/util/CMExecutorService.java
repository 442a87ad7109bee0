package com.mathworks.cmlink.util;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.shared.computils.threads.WrappingExecutorService;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * A static single thread executor service: callables submitted to it always run serially,
 * so adapters are only ever interacted with from one thread at a time.
 */
public class CMExecutorService {

    private static WrappingExecutorService sExecutorService = null;
    public static final String THREAD_NAME = "Source Control Thread";

    private CMExecutorService() { /* utils class */ }

    /**
     * Creates the executor lazily. The method is synchronized so that concurrent first calls
     * create only one executor.
     */
    public static synchronized WrappingExecutorService getExecutor() {
        if (sExecutorService == null) {
            final ExecutorService internalExecutorService = Executors.newSingleThreadExecutor(
                new ThreadFactory() {
                    public Thread newThread(final Runnable pRunnable) {
                        final Thread thread = new Thread(pRunnable);
                        // isThreadCMThread recognises this thread by this name alone. Changing the
                        // name disables the same-thread path and lets nested calls deadlock.
                        thread.setName(THREAD_NAME);
                        return thread;
                    }
                });
            sExecutorService = new WrappingExecutorService(internalExecutorService);
            if (Matlab.isMatlabAvailable()) {
                // The field is read when MATLAB quits, so whichever executor is current then is
                // shut down. Each creation after dispose registers another listener.
                Matlab.registerQuitListener(new Runnable() {
                    public void run() {
                        if (sExecutorService != null) {
                            sExecutorService.shutdown();
                        }
                    }
                });
            }
        }
        return sExecutorService;
    }

    /**
     * After dispose, the next getExecutor call builds a new executor.
     */
    public static synchronized void dispose() {
        if (sExecutorService != null) {
            sExecutorService.shutdown();
        }
        sExecutorService = null;
    }

    /**
     * Because the executor is single-threaded, this no-op runs after every task queued before it.
     * Called on the CM thread, it runs at once and waits for nothing.
     */
    public static void flush() throws ConfigurationManagementException {
        // Blocking call that returns once all previously submitted actions have run
        executeInThreadPool(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return true;
            }
        });
    }

    public static ConfigurationManagementException convert(ExecutionException e) {
        final Throwable cause = e.getCause();
        // Unwraps the adapter's own exception, so pool callers see it directly. Any other cause is
        // wrapped along with the ExecutionException.
        if (cause != null && cause instanceof ConfigurationManagementException) {
            return (ConfigurationManagementException)cause;
        }
        return new ConfigurationManagementException(e);
    }

    /**
     * If the currentThread is a CMExecutorService thread, then it will execute on the
     * local thread. This helps prevent deadlock.
     */
    public static <T> T executeInThreadPool(final Callable<T> callable) throws ConfigurationManagementException {
        // A task queued from the only executor thread would wait behind itself forever, so it runs
        // inline instead.
        if (isCurrentThreadCMThread()) {
            return runOnLocalThread(callable);
        } else {
            final Future<T> future = getExecutor().submit(callable);
            try {
                return future.get();
            } catch (InterruptedException e) {
                // Only the caller's wait is interrupted. The task may still run later.
                throw new ConfigurationManagementException(e);
            } catch (ExecutionException e) {
                throw CMExecutorService.convert(e);
            }
        }
    }

    /**
     * Runs raw on the local thread.
     * USE CAREFULLY
     *
     * Throws ConfigurationManagementException on failure.
     * @return callable.call result
     */
    private static <T> T runOnLocalThread(final Callable<T> callable) throws ConfigurationManagementException{
        try {
            // Every exception, including ConfigurationManagementException, gets a new wrapper
            // here. This differs from the pool path, which unwraps it.
            return callable.call();
        } catch (Exception e) {
            throw new ConfigurationManagementException(e);
        }
    }    

    /**
     * If the currentThread is a CMExecutorService thread, then it will execute on the
     * local thread. This helps prevent deadlock.
     *
     * Returns the default value on exception, so exceptions are swallowed.
     */
    public static <T> T executeInThreadPoolReturningDefaultValueOnError(final Callable<T> callable, final T defaultValue) {
        // Failures on either path, and interruption of the wait, all give defaultValue. Callers
        // cannot tell an error from a real result equal to it.
        if (isCurrentThreadCMThread()) {
            try {
                return runOnLocalThread(callable);
            } catch (ConfigurationManagementException cme) {
                return defaultValue;
            }
        } else {
            final Future<T> future = getExecutor().submit(callable);
            try {
                return future.get();
            } catch (InterruptedException e) {
                return defaultValue;
            } catch (ExecutionException e) {
                return defaultValue;
            }
        }
    }

    private static boolean isCurrentThreadCMThread() {
        return isThreadCMThread(Thread.currentThread());
    }

    public static boolean isThreadCMThread(final Thread thread) {
        return thread.getName().equals(THREAD_NAME);
    }
}

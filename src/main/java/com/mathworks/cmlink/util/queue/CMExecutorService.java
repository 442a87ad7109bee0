/*
 * Owns one lazily created single-thread executor whose thread is named THREAD_NAME, and runs
 * Callables on it while the caller blocks for the result. The executor is static, so all callers
 * share it and tasks run one at a time in submission order. A call made from the CM thread itself
 * runs inline, because waiting on a task queued behind the running one on a single thread would
 * never finish. dispose shuts the executor down, and the next use builds a fresh one.
 */
package com.mathworks.cmlink.util.queue;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.jmi.Matlab;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

public class CMExecutorService
{
    private static final String THREAD_NAME = "CM Execution";

    /**
     * Guarded by the class lock in getExecutor and dispose; it is null until first use and again
     * after dispose.
     */
    private static ExecutorService sExecutorService = null;

    private CMExecutorService()
    {
    }

    public static synchronized ExecutorService getExecutor()
    {
        if (sExecutorService == null)
        {
            // A single worker keeps tasks strictly sequential, and its fixed name is what
            // isThreadCMThread matches on.
            sExecutorService = Executors.newSingleThreadExecutor(new ThreadFactory()
            {
                @Override
                public Thread newThread(Runnable r)
                {
                    Thread thread = new Thread(r);
                    thread.setName(THREAD_NAME);
                    return thread;
                }
            });
            // The listener reads the static field when it fires, so it shuts down whichever
            // executor exists at that moment.
            if (Matlab.isMatlabAvailable()) Matlab.registerQuitListener(new Runnable()
                {
                    @Override
                    public void run() {
                        if (sExecutorService != null)
                        {
                            sExecutorService.shutdown();
                        }
                    }
                });
        }

        return sExecutorService;
    }

    public static synchronized void dispose()
    {
        if (sExecutorService != null)
        {
            sExecutorService.shutdown();
        }
        // Cleared after shutdown so that the next getExecutor builds a new executor instead of
        // submitting to one that has been shut down, which would reject the task.
        sExecutorService = null;
    }

    /**
     * Waits until all tasks queued so far have run.
     */
    public static void flush() throws ConfigurationManagementException
    {
        // On the single thread, this no-op completes only after every task submitted before it.
        // Called from the CM thread, it returns at once.
        executeInThreadPool(new Callable<Boolean>()
        {
            @Override
            public Boolean call() throws Exception
            {
                return true;
            }
        });
    }

    public static ConfigurationManagementException convert(ExecutionException e)
    {
        Throwable cause = e.getCause();
        // Prefer to throw a ConfigurationManagementException as-is rather than wrapping it.
        // If the cause is some other Checked/Runtime Exception still wrap it.
        if (cause != null && cause instanceof ConfigurationManagementException)
        {
            return (ConfigurationManagementException) cause;
        }
        // Any other cause, including none, is wrapped with the ExecutionException as the cause.
        return new ConfigurationManagementException(e);
    }

    public static <T> T executeInThreadPool(final Callable<T> task) throws ConfigurationManagementException
    {
        if (isCurrentThreadCMThread())
        {
            return runOnLocalThread(task);
        }
        else
        {
            // Blocks the caller until the task ends; getExecutor recreates the executor if it has
            // been disposed.
            Future<T> future = getExecutor().submit(task);

            try
            {
                return future.get();
            }
            catch (InterruptedException e)
            {
                throw new ConfigurationManagementException(e);
            }
            catch (ExecutionException e)
            {
                throw convert(e);
            }
        }
    }

    private static <T> T runOnLocalThread(Callable<T> task) throws ConfigurationManagementException
    {
        try
        {
            // Every exception here is wrapped in a new ConfigurationManagementException, including
            // one that already is. The pooled path instead passes such exceptions through via
            // convert.
            return task.call();
        }
        catch (Exception e)
        {
            throw new ConfigurationManagementException(e);
        }
    }

    public static <T> T executeInThreadPoolReturningDefaultValueOnError(final Callable<T> task, T errorValue)
    {
        // Follows the same routing as executeInThreadPool, but every failure, an interrupted wait
        // included, yields errorValue.
        if (isCurrentThreadCMThread())
        {
            try
            {
                return runOnLocalThread(task);
            }
            catch (ConfigurationManagementException e)
            {
                return errorValue;
            }
        }
        else
        {
            Future<T> future = getExecutor().submit(task);

            try
            {
                return future.get();
            }
            catch (InterruptedException e)
            {
                return errorValue;
            }
            catch (ExecutionException e)
            {
                return errorValue;
            }
        }
    }

    private static boolean isCurrentThreadCMThread()
    {
        return isThreadCMThread(Thread.currentThread());
    }

    public static boolean isThreadCMThread(Thread thread)
    {
        // Matches on the name alone, so any thread named THREAD_NAME is treated as the CM thread.
        return thread.getName().equals(THREAD_NAME);
    }
}

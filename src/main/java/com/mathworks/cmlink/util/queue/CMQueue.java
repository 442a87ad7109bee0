/*
 * Wraps work for CMExecutorService so that each task first checks that this queue is not disposed.
 * It then records itself as the current task and sends a busy event, and in a finally block clears
 * itself and sends a free event. dispose makes every task that has not yet started abort. If the
 * running task is auto-cancellable and a terminator was given, dispose also calls the terminator.
 * The executor is shared, so the stopped flag affects only tasks wrapped by this queue.
 */
package com.mathworks.cmlink.util.queue;

import com.mathworks.cmlink.api.ConfigurationManagementAbortException;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.customization.CoreAction;
import com.mathworks.cmlink.api.resources.CMResources;
import com.mathworks.cmlink.util.adapter.TriggerableTerminator;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.NotEDT;
import com.mathworks.util.Disposable;

import java.util.concurrent.Callable;

public class CMQueue implements Disposable
{
    private final CMMonitor fMonitor;
    /**
     * Volatile because dispose sets it on one thread while the CM thread reads it at task start.
     * It is never reset, so a disposed queue stays disposed.
     */
    private volatile boolean fStopped;
    /**
     * Read by dispose on another thread to decide whether to terminate; it is null between tasks.
     */
    private volatile Task fCurrentTask = null;
    /**
     * Null when the one-argument constructor is used, and then dispose never interrupts a running
     * task.
     */
    private final TriggerableTerminator fTerminator;

    private static class Task
    {
        private Task(String iDescription, boolean iAutoCancellable)
        {
            this.iDescription = iDescription;
            this.iAutoCancellable = iAutoCancellable;
        }

        public String getDescription()
        {
            return iDescription;
        }

        public boolean isAutoCancellable()
        {
            return iAutoCancellable;
        }

        private final String iDescription;
        private final boolean iAutoCancellable;
    }

    public CMQueue(CMMonitor monitor)
    {
        this.fMonitor = monitor;
        this.fTerminator = null;
    }

    public CMQueue(CMMonitor monitor, TriggerableTerminator terminator)
    {
        this.fMonitor = monitor;
        this.fTerminator = terminator;
    }

    @ThreadCheck(access = NotEDT.class)
    public void executeInThreadPool(final CoreAction action) throws ConfigurationManagementException
    {
        CMExecutorService.executeInThreadPool(new Callable<Void>()
        {
            @Override
            public Void call() throws Exception
            {
                // Checked when the task starts on the CM thread, not when it is queued. An action
                // queued before dispose but reached afterwards fails with
                // ConfigurationManagementAbortException.
                assertNotDisposed();

                setCurrentTask(action);

                try
                {
                    action.execute();
                } finally
                {
                    // Runs even if the action throws, so a free event always follows the busy one.
                    clearCurrentTask();
                }

                return null;
            }
        });
    }

    private void assertNotDisposed() throws ConfigurationManagementException
    {
        if (fStopped)
        {
            throw new ConfigurationManagementAbortException();
        }
    }

    @Override
    public void dispose()
    {
        // Set first, so that every task that has not yet passed its disposed check aborts.
        fStopped = true;

        // Copied to a local because the CM thread can clear the field between the null check and
        // the use.
        Task currentTask = fCurrentTask;
        // Tasks that are not auto-cancellable are left to finish.
        if (currentTask != null && currentTask.isAutoCancellable())
        {
            if (fTerminator != null)
            {
                fTerminator.terminate();
            }
        }
    }

    private <T> Callable<T> wrapWithTaskInfo(final Callable<T> delegateCallable, final String taskName, final boolean autoCancellable)
    {
        return new Callable<T>()
        {
            @Override
            public T call() throws Exception
            {
                // The same start-of-task check as for CoreActions, made on the CM thread just
                // before the delegate runs.
                assertNotDisposed();

                setCurrentTask(taskName, autoCancellable);
                try
                {
                    return delegateCallable.call();
                } finally
                {
                    clearCurrentTask();
                }
            }
        };
    }

    @ThreadCheck(access = NotEDT.class)
    public <T> T executeInThreadPool(String taskName, boolean autoCancellable, Callable<T> delegateCallable) throws ConfigurationManagementException
    {
        // Blocks until the task finishes; the caller gets its result or a
        // ConfigurationManagementException.
        return CMExecutorService.executeInThreadPool(wrapWithTaskInfo(delegateCallable, taskName, autoCancellable));
    }

    @ThreadCheck(access = NotEDT.class)
    public <T> T executeInThreadPoolReturningDefaultValueOnError(String taskName, boolean autoCancellable, Callable<T> delegateCallable, T errorValue)
    {
        // A disposed queue makes the wrapped task throw, and that failure comes back as
        // errorValue.
        return CMExecutorService.executeInThreadPoolReturningDefaultValueOnError(wrapWithTaskInfo(delegateCallable, taskName, autoCancellable), errorValue);
    }

    private void setCurrentTask(final Task task)
    {
        fCurrentTask = task;
        fMonitor.sendCMBusyEvent(task.getDescription());
    }

    private void setCurrentTask(final String taskName, boolean autoCancellable)
    {
        // The task name is a resource key, and CMResources turns it into the description sent to
        // the monitor.
        setCurrentTask(new Task(CMResources.getString(taskName), autoCancellable));
    }

    private void setCurrentTask(CoreAction action)
    {
        setCurrentTask(new Task(action.getDescription(), action.canCancel()));
    }

    private void clearCurrentTask()
    {
        fCurrentTask = null;
        fMonitor.sendCMFreeEvent();
    }
}

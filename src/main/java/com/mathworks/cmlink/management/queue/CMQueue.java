/*
 * Runs configuration-management work on CMExecutorService's thread pool and records which task is
 * in progress, so a monitor can show a busy message and the queue can be stopped. Each submission
 * is wrapped. On the pool thread it first checks the stopped flag, then records a Task and sends a
 * busy event, runs the work, and in a finally block clears the task and sends a free event.
 * interrupt reads the recorded task from any thread and calls the optional terminator only for a
 * cancellable task. dispose sets the stopped flag first and then interrupts.
 */
package com.mathworks.cmlink.management.queue;

import com.mathworks.cmlink.api.ConfigurationManagementAbortException;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.customization.CoreAction;
import com.mathworks.cmlink.api.resources.CMResources;
import com.mathworks.cmlink.util.CMExecutorService;
import com.mathworks.cmlink.util.adapter.TriggerableTerminator;
import com.mathworks.cmlink.util.interactor.CMMonitor;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.NotEDT;
import com.mathworks.util.Disposable;

import java.util.concurrent.Callable;

public class CMQueue implements Disposable {

    private final CMMonitor fMonitor;
    private final TriggerableTerminator fTerminator;
    /**
     * Volatile because pool threads write it and interrupt reads it on whichever thread calls it;
     * null means no task is recorded.
     */
    private volatile Task fCurrentTask = null;
    /**
     * Once set it is never cleared; it is checked when a task starts, not when it is submitted.
     */
    private volatile boolean fStopped;

    public CMQueue(CMMonitor aMonitor) {
        this(aMonitor, null);
    }

    public CMQueue(final CMMonitor aMonitor, final TriggerableTerminator aTerminator) {
        fMonitor = aMonitor;
        fTerminator = aTerminator;
        fStopped = false;
    }

    @ThreadCheck(access = NotEDT.class)
    public void executeInThreadPool(final CoreAction anAction) throws ConfigurationManagementException {
        CMExecutorService.executeInThreadPool(
                new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        // The check runs when the pool starts the task. An action submitted before
                        // dispose but started after it is therefore aborted without running, and
                        // no busy or free event is sent.
                        assertNotDisposed();
                        setCurrentTask(anAction);
                        try {
                            anAction.execute();
                        } finally {
                            // Cleared in finally so the free event is still sent, and a finished
                            // task cannot be interrupted, even when the action throws.
                            clearCurrentTask();
                        }
                        return null;
                    }
                }
        );
    }

    private void assertNotDisposed() throws ConfigurationManagementException {
        if (fStopped) {
            throw new ConfigurationManagementAbortException();
        }
    }

    public void interrupt() {
        // Copied to a local so the null check and the isAutoCancellable call see the same task,
        // even if a pool thread clears the field in between.
        Task currentTask = fCurrentTask;
        // With no terminator (the one-argument constructor) interrupt does nothing; a
        // non-cancellable task is also left alone.
        if (currentTask != null && currentTask.isAutoCancellable() && fTerminator != null) {
            fTerminator.terminate();
        }
    }

    public void dispose() {
        // The flag is set before interrupting, so no task that starts after the interrupt gets
        // past assertNotDisposed.
        fStopped = true;
        interrupt();
    }

    private <T> Callable<T> wrapWithTaskInfo(final Callable<T> delegateCallable, final String aString, final boolean autoCancellable) {
        return new Callable<T>() {
            public T call() throws Exception {
                // The same stopped check as for CoreActions, done on the pool thread before any
                // busy event.
                assertNotDisposed();
                setCurrentTask(aString, autoCancellable);
                try {
                    return delegateCallable.call();
                } finally {
                    clearCurrentTask();
                }
            }
        };
    }

    @ThreadCheck(access = NotEDT.class)
    public <T> T executeInThreadPool(final String aMessage,
                                     final boolean autoCancellable,
                                     final Callable<T> callable) throws ConfigurationManagementException {
        // The caller's callable is wrapped rather than run directly; the executor's result, or its
        // ConfigurationManagementException, goes back to the caller.
        final Callable<T> decoratedCallable = wrapWithTaskInfo(callable, aMessage, autoCancellable);
        return CMExecutorService.executeInThreadPool(decoratedCallable);
    }

    @ThreadCheck(access = NotEDT.class)
    public <T> T executeInThreadPoolReturningDefaultValueOnError(final String aMessage,
                                                                 final boolean autoCancellable,
                                                                 final Callable<T> callable,
                                                                 final T defaultValueIfExceptionIsEncountered) {
        final Callable<T> decoratedCallable = wrapWithTaskInfo(callable, aMessage, autoCancellable);
        // Same wrapping as executeInThreadPool, but errors yield the supplied default instead of
        // an exception. The abort from a disposed queue is thrown inside the wrapped callable, so
        // it takes this path too.
        return CMExecutorService.executeInThreadPoolReturningDefaultValueOnError(decoratedCallable, defaultValueIfExceptionIsEncountered);
    }

    private void setCurrentTask(final Task task) {
        fCurrentTask = task;
        fMonitor.sendCMBusyEvent(task.getDescription());
    }

    private void setCurrentTask(final String aDescription, final boolean autoCancellable) {
        // aDescription is a resource key; the monitor receives the text that CMResources.getString
        // finds for it.
        setCurrentTask(new Task(CMResources.getString(aDescription), autoCancellable));
    }

    private void setCurrentTask(final CoreAction currentAction) {
        // The CoreAction supplies its own text, and its canCancel value becomes the task's
        // cancellable flag.
        setCurrentTask(new Task(currentAction.getDescription(), currentAction.canCancel()));
    }

    private void clearCurrentTask() {
        fCurrentTask = null;
        fMonitor.sendCMFreeEvent();
    }

    /**
     * Immutable record of the running task's message and of whether interrupt may terminate it.
     */
    private static class Task {
        private final String iDescription;
        private final boolean iAutoCancellable;

        private Task(final String aDescription,
                     final boolean autoCancellable) {
            this.iDescription = aDescription;
            iAutoCancellable = autoCancellable;
        }

        public String getDescription() {
            return iDescription;
        }

        public boolean isAutoCancellable() {
            return iAutoCancellable;
        }
    }
}

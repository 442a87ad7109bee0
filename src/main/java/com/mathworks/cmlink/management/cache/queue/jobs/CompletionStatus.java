/*
 * One-shot completion signal for a single caller: the loop stores an optional error, then counts
 * the latch down, and the waiting caller wakes and rethrows that error if there is one.
 */
package com.mathworks.cmlink.management.cache.queue.jobs;

import com.mathworks.cmlink.api.ConfigurationManagementException;

import java.util.concurrent.CountDownLatch;

public class CompletionStatus {
    private final CountDownLatch fLatch;
    /**
     * Volatile so that an error set on the loop thread is visible to the waiting thread; it has to
     * be set before markCompleted for the waiter to see it.
     */
    private volatile ConfigurationManagementException fException;

    public CompletionStatus() {
        fLatch = new CountDownLatch(1);
        fException = null;
    }

    public void markCompleted() {
        fLatch.countDown();
    }

    public void setError(ConfigurationManagementException e) {
        fException = e;
    }

    public void awaitCompletion() throws ConfigurationManagementException {
        try {
            fLatch.await();
        }
        catch (InterruptedException e) {
            // An interrupted wait is reported as a CM error.
            throw new ConfigurationManagementException(e);
        }

        ConfigurationManagementException e = fException;

        if (e != null) {
            throw e;
        }
    }
}

// Stand-in for MathWorks' computils library (com.mathworks.toolbox.shared.computils), not the real library.
// An ExecutorService that hands its work to a wrapped one; made from a name prefix, it wraps a pool of
// daemon threads named prefix-1, prefix-2, ... that are made as needed and end after a minute idle.
package com.mathworks.toolbox.shared.computils.threads;

import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class WrappingExecutorService extends AbstractExecutorService {
    private final ExecutorService fDelegate;

    public WrappingExecutorService(ExecutorService delegate) {
        fDelegate = delegate;
    }

    public WrappingExecutorService(final String threadNamePrefix) {
        final AtomicInteger count = new AtomicInteger();
        fDelegate = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, threadNamePrefix + "-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });
    }

    @Override
    public void execute(Runnable command) {
        fDelegate.execute(command);
    }

    @Override
    public void shutdown() {
        fDelegate.shutdown();
    }

    @Override
    public List<Runnable> shutdownNow() {
        return fDelegate.shutdownNow();
    }

    @Override
    public boolean isShutdown() {
        return fDelegate.isShutdown();
    }

    @Override
    public boolean isTerminated() {
        return fDelegate.isTerminated();
    }

    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        return fDelegate.awaitTermination(timeout, unit);
    }
}

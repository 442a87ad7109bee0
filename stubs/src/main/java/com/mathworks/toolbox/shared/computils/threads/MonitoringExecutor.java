// Stand-in for MathWorks' computils library (com.mathworks.toolbox.shared.computils), not the real library.
// Passes tasks to the delegate and counts those not yet done; each time the count drops to nought it runs
// its stop jobs once. A stop job added while nothing is outstanding is passed to the delegate straight away.
package com.mathworks.toolbox.shared.computils.threads;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public class MonitoringExecutor implements Executor {
    private final ExecutorService fDelegate;
    private final List<Runnable> fStopJobs = new ArrayList<Runnable>();
    private int fOutstanding = 0;

    public MonitoringExecutor(ExecutorService delegate) {
        fDelegate = delegate;
    }

    @Override
    public void execute(final Runnable task) {
        synchronized (this) {
            fOutstanding++;
        }
        try {
            fDelegate.execute(() -> {
                try {
                    task.run();
                } finally {
                    taskDone();
                }
            });
        } catch (RuntimeException rejected) {
            taskDone();
            throw rejected;
        }
    }

    public void addStopJob(Runnable job) {
        synchronized (this) {
            if (fOutstanding > 0) {
                fStopJobs.add(job);
                return;
            }
        }
        fDelegate.execute(job);
    }

    private void taskDone() {
        List<Runnable> jobs;
        synchronized (this) {
            if (--fOutstanding > 0) {
                return;
            }
            jobs = new ArrayList<Runnable>(fStopJobs);
            fStopJobs.clear();
        }
        for (Runnable job : jobs) {
            job.run();
        }
    }
}

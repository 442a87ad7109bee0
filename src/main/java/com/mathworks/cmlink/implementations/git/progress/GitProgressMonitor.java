/*
 * Adapts JGit progress callbacks to a ProgressIndicator: task titles become the current message,
 * and work counts become a percentage. Cancellation comes from a Terminator subscription that sets
 * a flag, which JGit polls through isCancelled.
 */
package com.mathworks.cmlink.implementations.git.progress;

import com.mathworks.cmlink.api.ProgressIndicator;
import com.mathworks.cmlink.api.TerminationListener;
import com.mathworks.cmlink.api.Terminator;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.jgit.lib.ProgressMonitor;

public class GitProgressMonitor implements ProgressMonitor {
    private final ProgressIndicator fProgressIndicator;
    /**
     * Atomic because it is set by the termination callback and read by polling, which may run on
     * different threads.
     */
    private final AtomicBoolean fTerminated = new AtomicBoolean(false);
    private int fTotalWork;
    private int fWorkDone;

    public GitProgressMonitor(final ProgressIndicator progressIndicator, Terminator terminator) {
        fProgressIndicator = progressIndicator;
        terminator.subscribe(new TerminationListener() {
            @Override
            public void terminate() {
                fTerminated.set(true);
            }
        });
    }

    public void start(int max) {
        // Clears any earlier cancellation, so a terminate that arrives before start is lost.
        fTerminated.set(false);
        fProgressIndicator.setProgress(0);
    }

    public void beginTask(String title, int max) {
        fTotalWork = max;
        fWorkDone = 0;
        fProgressIndicator.setCurrentMessage(title);
        fProgressIndicator.setProgress(0);
    }

    public void update(int add) {
        fWorkDone += add;
        // Skips the update when the total is zero, which avoids division by zero. Example: max 200
        // after 50 units gives 25.0.
        if (fTotalWork > 0) {
            fProgressIndicator.setProgress(100.0 * fWorkDone / fTotalWork);
        }
    }

    public void endTask() {
        fProgressIndicator.setCurrentMessage("");
    }

    public boolean isCancelled() {
        return fTerminated.get();
    }

    public boolean checkAndResetCancelledState() {
        // Reads and clears the flag in one atomic step.
        return fTerminated.getAndSet(false);
    }
}

// Stand-in for MathWorks' computils library (com.mathworks.toolbox.shared.computils), not the real library.
// Runs on the delegate only the latest of the tasks given while an earlier one waited to start;
// meant for refreshing a view, where only the newest state matters. One task at a time.
package com.mathworks.toolbox.shared.computils.threads;

import java.util.concurrent.Executor;

public class UpdateExecutor implements Executor {
    private final Executor fDelegate;
    private Runnable fPending;
    private boolean fScheduled = false;

    public UpdateExecutor(Executor delegate) {
        fDelegate = delegate;
    }

    @Override
    public void execute(Runnable task) {
        synchronized (this) {
            fPending = task;
            if (fScheduled) {
                return;
            }
            fScheduled = true;
        }
        fDelegate.execute(this::runPending);
    }

    private void runPending() {
        Runnable task;
        synchronized (this) {
            task = fPending;
            fPending = null;
        }
        try {
            task.run();
        } finally {
            boolean again;
            synchronized (this) {
                again = fPending != null;
                fScheduled = again;
            }
            if (again) {
                fDelegate.execute(this::runPending);
            }
        }
    }
}

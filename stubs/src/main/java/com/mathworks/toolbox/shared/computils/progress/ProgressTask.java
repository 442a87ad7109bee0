// Stand-in for MathWorks' computils library (com.mathworks.toolbox.shared.computils), not the real library.
// A running task as its watchers see it; progress runs from 0 to 1.
package com.mathworks.toolbox.shared.computils.progress;

public interface ProgressTask {
    ProgressTaskDefinition getDefinition();

    String getMessage();

    double getProgress();

    boolean isCancellable();

    boolean isCancelled();

    // Asks the task's Cancellable to stop the work; does nothing for a task that cannot be cancelled.
    void cancel();
}

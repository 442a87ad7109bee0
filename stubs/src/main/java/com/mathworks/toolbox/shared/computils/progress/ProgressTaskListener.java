// Stand-in for MathWorks' computils library (com.mathworks.toolbox.shared.computils), not the real library.
// Called on the thread that changed the task.
package com.mathworks.toolbox.shared.computils.progress;

public interface ProgressTaskListener {
    void taskStarted(ProgressTask task);

    void taskCancelled(ProgressTask task);

    void stateChanged(ProgressTask task);

    void taskFinished(ProgressTask task);
}

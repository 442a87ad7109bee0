// Stand-in for MathWorks' computils library (com.mathworks.toolbox.shared.computils), not the real library.
// The worker's side of a task; closing it finishes the task.
package com.mathworks.toolbox.shared.computils.progress;

public interface MutableProgressTask extends ProgressTask, AutoCloseable {
    void setMessage(String message);

    void setProgress(double progress);

    @Override
    void close();
}

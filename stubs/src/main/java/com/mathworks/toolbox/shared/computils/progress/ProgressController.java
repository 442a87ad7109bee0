// Stand-in for MathWorks' computils library (com.mathworks.toolbox.shared.computils), not the real library.
// Starts tasks and tells its listeners how they go.
package com.mathworks.toolbox.shared.computils.progress;

public interface ProgressController {
    MutableProgressTask startTask(ProgressTaskDefinition definition);

    MutableProgressTask startTask(ProgressTaskDefinition definition, Cancellable cancellable);

    void addListener(ProgressTaskListener listener);

    void removeListener(ProgressTaskListener listener);
}

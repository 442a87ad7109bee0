// Stand-in for MathWorks' cmlinkutils library (com.mathworks.toolbox.cmlinkutils), not the real library.
// A cancellation flag that a task checks and anyone may set.
package com.mathworks.toolbox.cmlinkutils.tasks;

public class MutableCancellationStatus {
    private volatile boolean fCancelled = false;

    public boolean isCancelled() {
        return fCancelled;
    }

    public void cancel() {
        fCancelled = true;
    }

    public void reset() {
        fCancelled = false;
    }
}

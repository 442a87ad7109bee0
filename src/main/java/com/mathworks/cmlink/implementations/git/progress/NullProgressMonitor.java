/*
 * A progress monitor that ignores every callback and never reports cancellation.
 */
package com.mathworks.cmlink.implementations.git.progress;

import org.eclipse.jgit.lib.ProgressMonitor;

public class NullProgressMonitor implements ProgressMonitor {
    public void start(int i) {

    }

    public void beginTask(String s, int i) {

    }

    public void update(int i) {

    }

    public void endTask() {

    }

    public boolean isCancelled() {
        return false;
    }
}

// Stand-in for MathWorks' computils library (com.mathworks.toolbox.shared.computils), not the real library.
package com.mathworks.toolbox.shared.computils.progress;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BasicProgressController implements ProgressController {
    private final List<ProgressTaskListener> fListeners = new CopyOnWriteArrayList<ProgressTaskListener>();

    @Override
    public MutableProgressTask startTask(ProgressTaskDefinition definition) {
        return startTask(definition, null);
    }

    @Override
    public MutableProgressTask startTask(ProgressTaskDefinition definition, Cancellable cancellable) {
        Task task = new Task(definition, cancellable);
        for (ProgressTaskListener listener : fListeners) {
            listener.taskStarted(task);
        }
        return task;
    }

    @Override
    public void addListener(ProgressTaskListener listener) {
        fListeners.add(listener);
    }

    @Override
    public void removeListener(ProgressTaskListener listener) {
        fListeners.remove(listener);
    }

    private class Task implements MutableProgressTask {
        private final ProgressTaskDefinition fDefinition;
        private final Cancellable fCancellable;
        private volatile String fMessage = "";
        private volatile double fProgress = 0.0;
        private boolean fCancelled = false;
        private boolean fFinished = false;

        Task(ProgressTaskDefinition definition, Cancellable cancellable) {
            fDefinition = definition;
            fCancellable = cancellable;
        }

        @Override
        public ProgressTaskDefinition getDefinition() {
            return fDefinition;
        }

        @Override
        public String getMessage() {
            return fMessage;
        }

        @Override
        public double getProgress() {
            return fProgress;
        }

        @Override
        public boolean isCancellable() {
            return fCancellable != null;
        }

        @Override
        public synchronized boolean isCancelled() {
            return fCancelled;
        }

        @Override
        public void setMessage(String message) {
            fMessage = message == null ? "" : message;
            changed();
        }

        @Override
        public void setProgress(double progress) {
            fProgress = Math.max(0.0, Math.min(1.0, progress));
            changed();
        }

        @Override
        public void cancel() {
            synchronized (this) {
                if (fCancellable == null || fCancelled || fFinished) {
                    return;
                }
                fCancelled = true;
            }
            fCancellable.cancel();
            for (ProgressTaskListener listener : fListeners) {
                listener.taskCancelled(this);
            }
        }

        @Override
        public void close() {
            synchronized (this) {
                if (fFinished) {
                    return;
                }
                fFinished = true;
            }
            for (ProgressTaskListener listener : fListeners) {
                listener.taskFinished(this);
            }
        }

        private void changed() {
            synchronized (this) {
                if (fFinished) {
                    return;
                }
            }
            for (ProgressTaskListener listener : fListeners) {
                listener.stateChanged(this);
            }
        }
    }
}

/*
 * Runs a path validator off the event thread and passes its progress to registered listeners.
 * validate announces the start synchronously, then a SwingWorker checks the path in the background
 * and reports the outcome on the event thread, so listeners see pathValidating before
 * pathValidated for each call.
 */
package com.mathworks.cmlink.util.ui.validation;

import com.mathworks.cmlink.util.path.PathValidator;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingWorker;

class PathValidationBroadcaster {
    private final PathValidator fPathValidator;
    private final Collection<PathValidationListener> fListeners;

    PathValidationBroadcaster(PathValidator pathValidator) {
        fPathValidator = pathValidator;
        // A copy-on-write list lets a listener be added while events are being delivered;
        // listeners are called in the order they were added.
        fListeners = new CopyOnWriteArrayList<PathValidationListener>();
    }

    void validate(final String path) {
        broadcastValidatingEvent(path);
        new SwingWorker<Boolean, Object>() {
            @Override
            protected Boolean doInBackground() throws Exception {
                return fPathValidator.validate(path);
            }

            @Override
            protected void done() {
                boolean valid = false;
                String explanation = "";
                try {
                    // A failure thrown by the validator arrives wrapped, so its cause's message
                    // becomes the explanation; a plain false result leaves the explanation empty.
                    valid = get();
                } catch (Exception e) {
                    Throwable cause = e.getCause();

                    if (cause != null) {
                        explanation = cause.getMessage();
                    }
                }
                broadcastValidationEvent(valid, path, explanation);
            }
        }.execute();
    }

    void addListener(PathValidationListener listener) {
        fListeners.add(listener);
    }

    private void broadcastValidatingEvent(String path) {
        for (PathValidationListener listener : fListeners) {
            listener.pathValidating(path);
        }
    }

    private void broadcastValidationEvent(boolean isValid, String path, String explanation) {
        for (PathValidationListener listener : fListeners) {
            listener.pathValidated(isValid, path, explanation);
        }
    }
}

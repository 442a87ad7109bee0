package com.mathworks.cmlink.util.path;

import java.util.ArrayList;
import java.util.Collection;

/**
 * This class acts as a simple holder for a string representing a path. Simple methods are available to set and get the
 * path. The purpose of the class is to form the model in model-view-controller pattern whereby multiple views may share
 * a common model. When any view changes the path, it updates the shared model. The shared model then
 * broadcasts the change of path to its listeners so that they can appropriately change their display.
 */
public class RepositoryPathModel {
    protected String fPath;
    protected final Collection<PathChangeListener> fPathChangeListeners = new ArrayList<PathChangeListener>();

    public RepositoryPathModel() {
        fPath = "";
    }

    public String getPath() {
        return fPath;
    }

    public void setPath(String path) {
        setPath(path, null);
    }

    /**
     * The stored path is trimmed, and listeners are told only when the trimmed value differs from
     * the old one. A null path throws NullPointerException. The source object is handed to
     * listeners unchanged.
     */
    public void setPath(String path, Object source) {
        String newPath = path.trim();
        String oldPath = fPath;
        fPath = newPath;
        if (!oldPath.equals(newPath)) {
            broadcastPathChangeEvent(path, source);
        }
    }

    /**
     * There is no duplicate check, so a listener added twice is notified twice.
     */
    public void addListener(PathChangeListener listener) {
        fPathChangeListeners.add(listener);
    }

    /**
     * Listeners run on the caller's thread in the order they were added. Adding a listener from
     * inside pathChanged makes the loop throw ConcurrentModificationException.
     */
    private void broadcastPathChangeEvent(String path, Object source) {
        for (PathChangeListener listener : fPathChangeListeners) {
            listener.pathChanged(path, source);
        }
    }
}

/*
 * Wraps another property editor so that each successful set or delete first notifies the
 * registered listeners and then tells the file system notifier that the editor's file changed.
 * Listeners are kept here and are also passed on to the wrapped editor.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.properties;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.util.FileSystemUtils;

import java.util.ArrayList;
import java.util.Collection;

public class EventBroadcastingSVNPropertyEditor extends SVNPropertyEditorDecorator {
    private final Collection<Listener> fListeners;

    public EventBroadcastingSVNPropertyEditor(SVNPropertyEditor delegate) {
        super(delegate);
        fListeners = new ArrayList<Listener>();
    }

    @Override
    public void setProperty(String name, String value) throws ConfigurationManagementException {
        super.setProperty(name, value);
        // Runs only if the delegate did not throw, so a failed write raises no event.
        broadcastModificationEvent();
    }

    /**
     * Listeners run synchronously on the caller's thread in the order they were added, and the
     * file system notifier runs after them.
     */
    private void broadcastModificationEvent() {
        for (Listener listener : fListeners) {
            listener.propertiesChanged();
        }
        FileSystemUtils.getFileSystemNotifier().changed(getFile());
    }

    @Override
    public void addListener(Listener listener) {
        // Duplicates are kept, so a listener added twice is notified twice per change; remove
        // drops one occurrence.
        fListeners.add(listener);
        super.addListener(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        fListeners.remove(listener);
        super.removeListener(listener);
    }

    @Override
    public void deleteProperty(String name) throws ConfigurationManagementException {
        super.deleteProperty(name);
        broadcastModificationEvent();
    }
}

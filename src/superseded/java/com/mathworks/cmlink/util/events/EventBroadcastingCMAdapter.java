/*
 * Notifies registered CMEventListeners after the wrapped adapter changes files. Each mutating call
 * is forwarded to the superclass first and then reported as a status change, a content change, or
 * a change to all files. Changes the CM tool makes by itself arrive through the
 * CMStatusChangeServer subscription set up in the constructor and are reported as all-files
 * changes. Registration and every dispatch are synchronized on this object, so listeners run one
 * dispatch at a time on the calling thread.
 */
package com.mathworks.cmlink.util.events;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.FileState;
import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.util.adapter.internal.api.InternalCMAdapter;
import com.mathworks.cmlink.util.decoration.CMAdapterInjectableDecorator;
import com.mathworks.cmlink.util.status.CMStatusChangeServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

public class EventBroadcastingCMAdapter extends CMAdapterInjectableDecorator {
    /**
     * A set, so registering the same listener twice stores it once, and dispatch order need not
     * match registration order.
     */
    private final Collection<CMEventListener> fCMEventListeners = new HashSet<CMEventListener>();

    public EventBroadcastingCMAdapter(final InternalCMAdapter adapter, final CMStatusChangeServer cmStatusChangeServer) {
        super(adapter);
        handleCMToolMakingSignificantFileChanges(cmStatusChangeServer);
    }

    /**
     * Runs from the constructor, so server events can arrive before any listener is added, and
     * such events reach no one.
     */
    private void handleCMToolMakingSignificantFileChanges(final CMStatusChangeServer cmStatusChangeServer) {
        cmStatusChangeServer.add(new CMStatusChangeServer.Listener() {
            @Override
            public void statusChanged() {
                dispatchAllFileContentChangeEvent();
            }
        });
    }

    /**
     * Registers a listener for file status and file content change events.
     */
    public synchronized void addListener(CMEventListener listener) {
        fCMEventListeners.add(listener);
    }
    
    public synchronized void removeListener(CMEventListener listener) {
        fCMEventListeners.remove(listener);
    }
    
    public synchronized void removeAllListeners() {
        fCMEventListeners.clear();
    }

    public synchronized void dispatchFileStatusChangeEvent(Collection<File> filesAffected) {
        // Listeners must not add or remove listeners inside a callback: the same thread already
        // holds the lock, and changing the HashSet during this loop throws
        // ConcurrentModificationException.
        for (CMEventListener listener : fCMEventListeners) {
            listener.fileStatusChanged(filesAffected);
        }
    }
    
    public synchronized void dispatchFileContentChangeEvent(Collection<File> filesAffected) {
        for (CMEventListener listener : fCMEventListeners) {
            listener.fileContentChanged(filesAffected);
        }
    }

    private synchronized void dispatchAllFileContentChangeEvent() {
        for (CMEventListener listener : fCMEventListeners) {
            listener.allFileStatusAndContentChanged();
        }
    }

    @Override
    public void add(Collection<File> files) throws ConfigurationManagementException {
        // If the delegate throws, no event is sent; only getLatest and update report from a
        // finally block.
        super.add(files);
        dispatchFileStatusChangeEvent(files);
    }

    @Override
    public void remove(Collection<File> files) throws ConfigurationManagementException {
        super.remove(files);
        dispatchFileStatusChangeEvent(files);
    }

    @Override
    public void moveFile(File oldFileLocation, File newFileLocation) throws ConfigurationManagementException {
        super.moveFile(oldFileLocation, newFileLocation);
        // Both the old and the new path are reported as status changes.
        final Collection<File> files = new ArrayList<File>();
        files.add(oldFileLocation);
        files.add(newFileLocation);
        dispatchFileStatusChangeEvent(files);
    }

    @Override
    public void checkout(Collection<File> files) throws ConfigurationManagementException {
        super.checkout(files);
        dispatchFileStatusChangeEvent(files);
    }

    @Override
    public void uncheckout(Collection<File> files) throws ConfigurationManagementException {
        super.uncheckout(files);
        // Checked after the uncheckout, so only files the CM tool still knows get a content event,
        // while every file gets a status event.
        Collection<File> filesToModify = getFilesUnderCM(files);
        dispatchFileContentChangeEvent(filesToModify);
        dispatchFileStatusChangeEvent(files);
    }

    @Override
    public void getRevision(Map<File, Revision> filesToRevisions) throws ConfigurationManagementException {
        super.getRevision(filesToRevisions);
        Collection<File> files = filesToRevisions.keySet();
        dispatchFileContentChangeEvent(files);
        dispatchFileStatusChangeEvent(files);
    }

    /**
     * Returns only the files in the original collection that are known to the CM tool.
     */
    private Collection<File> getFilesUnderCM(Collection<File> files) throws ConfigurationManagementException {
        // Example: for files a and b, where a maps to NOT_UNDER_CM and b to another status, only b
        // is returned; files with a null state or missing from the map are dropped too.
        Map<File, FileState> fileStates = super.getFileState(files);
        Collection<File> filesUnderCM = new ArrayList<File>();
        for (Map.Entry<File, FileState> entry : fileStates.entrySet()) {
            FileState state = entry.getValue();
            if (state != null && !state.getLocalStatus().equals(LocalStatus.NOT_UNDER_CM)) {
                File file = entry.getKey();
                filesUnderCM.add(file);
            }
        }
        return filesUnderCM;
    }

    @Override
    public void checkin(Collection<File> files, String comment) throws ConfigurationManagementException {
        super.checkin(files, comment);
        // A check-in reports a change to all files rather than only the committed ones, in both
        // overloads.
        dispatchAllFileContentChangeEvent();
    }

    @Override
    public void checkin(File file, String comment) throws ConfigurationManagementException {
        super.checkin(file, comment);
        dispatchAllFileContentChangeEvent();
    }

    @Override
    public void getLatest(Collection<File> files) throws ConfigurationManagementException {
        // The finally block notifies listeners even when the fetch fails partway, with status
        // before content, the reverse of getRevision.
        try {
            super.getLatest(files);
        } finally {
            dispatchFileStatusChangeEvent(files);
            dispatchFileContentChangeEvent(files);
        }
    }

    @Override
    public void update(File aDirectory) throws ConfigurationManagementException {
        try {
            super.update(aDirectory);
        } finally {
            dispatchAllFileContentChangeEvent();
        }
    }

}

/*
 * Decorates an adapter so that registered CMEventListeners learn which files a call changed. After
 * add, remove, move, checkout, uncheckout, getRevision or getLatest it reports the affected paths
 * as status and/or content changes, while checkin, update and any signal from the
 * CMStatusChangeServer passed at construction produce a single event meaning everything changed.
 * Listeners run synchronously on the thread that made the adapter call, in registration order, and
 * only after the wrapped call returns. Some operations notify even when the wrapped call throws;
 * others notify only on success.
 */
package com.mathworks.cmlink.util.events;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.util.decoration.CMAdapterInjectableDecorator;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalFileState;
import com.mathworks.cmlink.util.status.CMStatusChangeServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBroadcastingCMAdapter extends CMAdapterInjectableDecorator
{
    /**
     * CopyOnWriteArrayList iterates over a snapshot, so listeners may add or remove listeners
     * during a dispatch without a ConcurrentModificationException. Duplicates are kept, so a
     * listener added twice is notified twice, and each remove deletes one occurrence.
     */
    private final Collection<CMEventListener> fCMEventListeners = new CopyOnWriteArrayList<>();

    public EventBroadcastingCMAdapter(InternalCMAdapter initialState, CMStatusChangeServer CMStatusChangeServer)
    {
        super(initialState);
        // Subscribes once per instance. Every statusChanged from the server then becomes an
        // allFileStatusAndContentChanged call to each current listener.
        handleCMToolMakingSignificantFileChanges(CMStatusChangeServer);
    }

    private void handleCMToolMakingSignificantFileChanges(CMStatusChangeServer CMStatusChangeServer)
    {
        CMStatusChangeServer.add(new CMStatusChangeServer.Listener() {
            @Override
            public void statusChanged()
            {
                EventBroadcastingCMAdapter.this.dispatchAllFileContentChangeEvent();
            }
        });
    }

    public void addListener(CMEventListener listener)
    {
        fCMEventListeners.add(listener);
    }

    public void removeListener(CMEventListener listener)
    {
        fCMEventListeners.remove(listener);
    }

    public void removeAllListeners()
    {
        fCMEventListeners.clear();
    }

    /**
     * A listener that throws stops the remaining listeners and propagates the exception to the
     * caller of the adapter method. The same holds for the other dispatch methods.
     */
    public void dispatchFileStatusChangeEvent(Collection<File> modifiedPaths)
    {
        for (CMEventListener listener : fCMEventListeners)
        {
            listener.fileStatusChanged(modifiedPaths);
        }
    }

    public void dispatchFileContentChangeEvent(Collection<File> modifiedPaths)
    {
        for (CMEventListener listener : fCMEventListeners)
        {
            listener.fileContentChanged(modifiedPaths);
        }
    }

    private void dispatchAllFileContentChangeEvent()
    {
        for (CMEventListener listener : fCMEventListeners)
        {
            listener.allFileStatusAndContentChanged();
        }
    }

    @Override
    public void add(Collection<File> files) throws ConfigurationManagementException
    {
        // The event is sent only if the wrapped add returns normally. If it throws, no listener is
        // told.
        super.add(files);
        dispatchFileStatusChangeEvent(files);
    }

    @Override
    public void remove(Collection<File> files) throws ConfigurationManagementException
    {
        super.remove(files);
        dispatchFileStatusChangeEvent(files);
    }

    @Override
    public void moveFile(File source, File destination) throws ConfigurationManagementException
    {
        super.moveFile(source, destination);
        // Both paths are reported, so moving a.m to b.m sends a status event for [a.m, b.m].
        Collection<File> files = new ArrayList<File>();
        files.add(source);
        files.add(destination);
        dispatchFileStatusChangeEvent(files);
    }

    @Override
    public void checkout(Collection<File> files) throws ConfigurationManagementException
    {
        // The finally block sends the status event whether the wrapped checkout succeeds or
        // throws, and any exception still propagates after the listeners run.
        try
        {
            super.checkout(files);
        }
        finally
        {
            dispatchFileStatusChangeEvent(files);
        }
    }

    @Override
    public void uncheckout(Collection<File> files, Attribute... attributes)
        throws ConfigurationManagementException
    {
        super.uncheckout(files, attributes);
        // Re-queries the state of each file after uncheckout, so the content event covers only
        // files still under CM, while the status event covers every requested file. Content is
        // sent before status.
        dispatchFileContentChangeEvent(getFilesUnderCM(files));
        dispatchFileStatusChangeEvent(files);
    }

    @Override
    public void getRevision(Map<File, Revision> map) throws ConfigurationManagementException
    {
        super.getRevision(map);

        // The map's keys are the affected files. Both events receive this same set, content first
        // and then status.
        Set<File> paths = map.keySet();
        dispatchFileContentChangeEvent(paths);
        dispatchFileStatusChangeEvent(paths);
    }

    /**
     * Keeps the files whose state is non-null and not NOT_UNDER_CM. Files missing from the
     * returned map are dropped too: for a, b and c, where b is NOT_UNDER_CM and c has no entry,
     * the result is [a]. Exceptions from getFileState propagate to the caller.
     */
    private Collection<File> getFilesUnderCM(Collection<File> files)
        throws ConfigurationManagementException
    {
        Map<File, InternalFileState> fileStateMap = super.getFileState(files);
        Collection<File> filesUnderCM = new ArrayList<File>();
        for (Map.Entry<File, InternalFileState> fileInfoEntry : fileStateMap.entrySet())
        {
            InternalFileState fileState = fileInfoEntry.getValue();
            if ((fileState != null) &&
                !fileState.getLocalStatus().equals(LocalStatus.NOT_UNDER_CM))
            {
                filesUnderCM.add(fileInfoEntry.getKey());
            }
        }
        return filesUnderCM;
    }

    @Override
    public void checkin(Collection<File> filesToCheckIn, String checkinMessage)
            throws ConfigurationManagementException
    {
        super.checkin(filesToCheckIn, checkinMessage);
        // Checkin reports every file as changed rather than listing paths, and it does so only on
        // success.
        dispatchAllFileContentChangeEvent();
    }

    @Override
    public void checkin(File sandboxRootFolder, String checkinMessage)
            throws ConfigurationManagementException
    {
        super.checkin(sandboxRootFolder, checkinMessage);
        dispatchAllFileContentChangeEvent();
    }

    @Override
    public void getLatest(Collection<File> files) throws ConfigurationManagementException
    {
        try
        {
            super.getLatest(files);
        }
        finally
        {
            // The events are sent even if the wrapped call throws. The order is status then
            // content, the reverse of getRevision and uncheckout.
            dispatchFileStatusChangeEvent(files);
            dispatchFileContentChangeEvent(files);
        }
    }

    @Override
    public void update(File sandboxRoot) throws ConfigurationManagementException
    {
        try
        {
            super.update(sandboxRoot);
        }
        finally
        {
            // Runs even when the update throws, so listeners are told that everything may have
            // changed after a failed update as well.
            dispatchAllFileContentChangeEvent();
        }
    }
}

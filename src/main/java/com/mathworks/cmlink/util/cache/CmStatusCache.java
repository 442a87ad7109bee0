/*
 * Declares a disposable cache of local and repository status for the files of a working directory,
 * backed by an EventBroadcastingCMAdapter. Callers refresh either everything or a collection of
 * files, then read per-file local status, checked-out state and last checked-out revision from the
 * cache. CMStatusCacheListener instances are added and removed through the listener methods.
 */
package com.mathworks.cmlink.util.cache;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.util.differencing.FileRevisionDifferencer;
import com.mathworks.cmlink.util.events.EventBroadcastingCMAdapter;
import com.mathworks.util.Disposable;

import java.io.File;
import java.util.Collection;

/**
 * Maintains cached version of status of the working directory and allows file
 * to be known as local modified
 */

public interface CmStatusCache extends Disposable {

    public void refresh() throws ConfigurationManagementException;

    public void waitForAllUpdatesToFinish();

    /**
     * Narrower form of refresh that takes only the given files; both forms can throw
     * ConfigurationManagementException.
     */
    public void refresh(Collection<File> files) throws ConfigurationManagementException;

    public void refreshRepositoryData() throws ConfigurationManagementException;

    public LocalStatus getLocalStatusForFile(File file);

    public boolean isConnected();

    public Revision getLastCheckedOutRevisionForFile(File file);

    public Collection<File> getChangeset();

    public Collection<File> getFilesInCache();

    public EventBroadcastingCMAdapter getAdapter();

    public boolean usingCM();

    public void addListener(CMStatusCacheListener aListener);

    public void removeListener(CMStatusCacheListener aListener);

    public void removeAllListeners();

    public boolean isRefreshing();

    public boolean isCheckedOut(File file);

    /**
     * Returns a boxed Boolean, unlike isCheckedOut, so an implementation may return null and
     * callers must check before unboxing.
     */
    public Boolean isLatest(File file);

    /**
     * Refresh the statuses but ONLY for the files passed in.
     */
    public void refreshRepositoryData(Collection<File> files) throws ConfigurationManagementException;

    void turnOffUpdates();

    public FileRevisionDifferencer getFileRevisionDifferencer();
}

package com.mathworks.cmlink.management.cache;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.util.events.EventBroadcastingCMAdapter;
import com.mathworks.util.Disposable;

import java.io.File;
import java.util.Collection;

/**
 * Interface representing CM status information pertaining to files contained within the cache root.
 */
public interface CmStatusCache extends CmStatusCacheQueries, Disposable {
    /**
     * Updates status in the working directory using local information, with optional repository information update
     * based on repository settings.
     *
     * @throws com.mathworks.cmlink.api.ConfigurationManagementException when errors occur...
     */
    void refresh() throws ConfigurationManagementException;

    /**
     * Waits for all triggered updates to finish
     */
    void waitForAllUpdatesToFinish();

    /**
     * Updates status in the working directory using local information. Does not update the repository information.
     *
     * Providing a list of files helps reduce the overhead associated with refreshing.
     *
     * @param aFiles files for which you want to update status
     *
     * @throws com.mathworks.cmlink.api.ConfigurationManagementException when errors occur
     */
    void refresh(Collection<File> aFiles) throws ConfigurationManagementException;

    /**
     * Reset the repository information. Does not update content after reset
     * @param aFiles files for which repository information should be wiped
     */
    void wipeRepositoryData(Collection<File> aFiles);

    /**
     * Updates status using local information. Does not update the repository information.
     * Use this method when you only want to update status for a single file.
     *
     * @param aFile File for which you want to update status
     *
     * @throws com.mathworks.cmlink.api.ConfigurationManagementException when errors occur
     */
    void refresh(File aFile) throws ConfigurationManagementException;

    /**
     * Updates status in the working directory using repository-specific data.
     *
     * @throws com.mathworks.cmlink.api.ConfigurationManagementException when errors occur...
     */
    void refreshRepositoryData() throws ConfigurationManagementException;

    /**
     * Reset the repository information.
     */
    void wipeRepositoryData();

    /**
     * @return an EventBroadcastingCMAdapter which provides access to a CM adapter
     */
    EventBroadcastingCMAdapter getAdapter();

    /**
     * Queries whether a CM repository is in use.
     *
     * @return true if using a CM repository.
     */
    boolean usingCM();

    /**
     * Marks this cache as stopped. Once this method has been called,
     * calls to refresh will be ignored.
     */
    void markStopped();

    /**
     * A listener will be notified whenever the cache changes.
     *
     * @param aListener an object which wants to be notified of
     *                  status cache changes.
     */
    void addListener(CMStatusCacheListener aListener);

    /**
     * Remove a listener to stop notifications of cache changes.
     *
     * @param aListener an object with which we no
     *                  longer want to communicate.
     */
    void removeListener(CMStatusCacheListener aListener);

    /**
     * Updates status for the given files using repository-specific data.
     *
     * @param aFiles files for which you want to update status
     *
     * @throws com.mathworks.cmlink.api.ConfigurationManagementException when errors occur...
     */
    void refreshRepositoryData(Collection<File> aFiles) throws ConfigurationManagementException;

    /**
     * Awaits until the cache is refreshed for the first time
     */
    void awaitFirstUpdate() throws InterruptedException;

    /**
     * The cached status information pertains to files contained within this root.
     */
    File getRoot();
}

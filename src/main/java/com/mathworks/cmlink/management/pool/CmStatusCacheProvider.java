package com.mathworks.cmlink.management.pool;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.cmlink.util.interactor.MonitoringApplicationInteractor;

import java.io.File;

/**
 * Supplies status caches for filesystem locations. Each implementation decides whether providing a
 * cache also starts a refresh, and whether repeated calls for one location share a cache.
 */
public interface CmStatusCacheProvider {
    /**
     * Provide a cache for the provided filesystem location.  If appropriate, this may also trigger a
     * refresh on the sandbox directory containing the file.
     */
    CmStatusCache provideCacheFor(MonitoringApplicationInteractor interactor, File fileLocation) throws ConfigurationManagementException;

    /**
     * As {@link #provideCacheFor(MonitoringApplicationInteractor, File)}, but also allows the user to specify a folder to use for the initial refresh.
     * @param folder
     *      The folder that should be used for the CM pre-fetch.
     */
    CmStatusCache provideCacheFor(MonitoringApplicationInteractor interactor, File fileLocation, File folder) throws ConfigurationManagementException;

    /**
     * As {@link #provideCacheFor(MonitoringApplicationInteractor, File)}, but also allows the user to choose whether an initial refresh is started.
     * @param triggerRefresh
     * {@code true} to start a refresh for this cache.
     */
    CmStatusCache provideCacheFor(MonitoringApplicationInteractor interactor, File fileLocation, boolean triggerRefresh) throws ConfigurationManagementException;
}

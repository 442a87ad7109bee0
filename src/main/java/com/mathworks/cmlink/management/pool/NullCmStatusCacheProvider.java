/*
 * Supplies caches that never use a CM system: each of the three provideCacheFor overloads ignores
 * its interactor, file location, folder and refresh flag and returns a NullCmStatusCache, so no
 * refresh is started and nothing is pooled or shared between callers.
 */
package com.mathworks.cmlink.management.pool;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.cmlink.management.cache.NullCmStatusCache;
import com.mathworks.cmlink.util.interactor.MonitoringApplicationInteractor;

import java.io.File;

public class NullCmStatusCacheProvider implements CmStatusCacheProvider {
    @Override
    public CmStatusCache provideCacheFor(MonitoringApplicationInteractor interactor, File fileLocation) throws ConfigurationManagementException {
        // A new instance is built on every call, so two callers for the same location get separate
        // objects.
        return new NullCmStatusCache();
    }

    @Override
    public CmStatusCache provideCacheFor(MonitoringApplicationInteractor interactor, File fileLocation, File folder) throws ConfigurationManagementException {
        return new NullCmStatusCache();
    }

    @Override
    public CmStatusCache provideCacheFor(MonitoringApplicationInteractor interactor, File fileLocation, boolean triggerRefresh) throws ConfigurationManagementException {
        return new NullCmStatusCache();
    }
}

/*
 * Finds the status cache for a file by asking the provider about the file itself, then each parent
 * folder in turn up to the file system root. The first candidate backed by CM wins and is wrapped
 * in RerootedCache when its adapter supports partial status caching. Candidates without CM are
 * disposed, and if none is found a NullCmStatusCache is returned. For /p/a/f.m, the folders tried
 * are /p/a/f.m, /p/a, /p and /.
 */
package com.mathworks.cmlink.management.cache;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.management.pool.CmStatusCacheProvider;
import com.mathworks.cmlink.util.interactor.MonitoringApplicationInteractor;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.file.HasParentFilter;

import java.io.File;
import java.util.Collection;

public class RootSearchingCmStatusCacheFactory {
    private final CmStatusCacheProvider fCacheProvider;
    private final MonitoringApplicationInteractor fApplicationInteractor;

    public RootSearchingCmStatusCacheFactory(CmStatusCacheProvider cacheProvider, MonitoringApplicationInteractor applicationInteractor) {
        fCacheProvider = cacheProvider;
        fApplicationInteractor = applicationInteractor;
    }

    public CmStatusCache provideCacheFor(File file, boolean canBeCached) throws ConfigurationManagementException {
        File currentParent = file;
        while (currentParent != null) {

            // When canBeCached is true, the target file is passed along with the candidate folder;
            // otherwise only the folder is passed.
            final CmStatusCache cacheCandidate = canBeCached ? fCacheProvider.provideCacheFor(fApplicationInteractor, currentParent, file) : fCacheProvider.provideCacheFor(fApplicationInteractor, currentParent);

            if (cacheCandidate == null) {
                // No cache for this folder; move on to the parent.
            } else if (cacheCandidate.usingCM()) {
                if (cacheCandidate.getAdapter().supportsPartialStatusCaching()) {
                    return new RerootedCache(cacheCandidate, file);
                }
                return cacheCandidate;
            } else {
                // Non-CM candidates are released right away, because only the returned cache is
                // handed to the caller.
                cacheCandidate.dispose();
            }

            currentParent = currentParent.getParentFile();
        }

        return new NullCmStatusCache();
    }

    public CmStatusCache provideCacheFor(File file) throws ConfigurationManagementException {
        // The default lets the provider use the target file.
        return provideCacheFor(file, true);
    }

    /**
     * Narrows a shared cache to the requested file or folder: a full refresh becomes a refresh of
     * that path only, and the changeset is filtered through a HasParentFilter built for that path.
     */
    public static class RerootedCache extends CmStatusCacheDecorator {
        private final File fEffectiveRoot;

        private RerootedCache(CmStatusCache cache, File effectiveRoot) {
            super(cache);
            fEffectiveRoot = effectiveRoot;
        }

        @Override
        public void refresh() throws ConfigurationManagementException {
            // Refreshes only the effective root instead of the whole cache below the inner cache's
            // root.
            super.refresh(fEffectiveRoot);
        }

        @Override
        public Collection<File> getChangeset() {
            return ListTransformer.transform(super.getChangeset(), (SafeTransformer) new HasParentFilter(fEffectiveRoot));
        }
    }
}

package com.mathworks.cmlink.management.pool;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.cmlink.management.cache.InvalidCmStatusCache;
import com.mathworks.cmlink.management.pool.shared.CMStatusCacheExecutor;
import com.mathworks.cmlink.util.adapter.CMAdapterFactoryProvider;
import com.mathworks.cmlink.util.interactor.MonitoringApplicationInteractor;
import com.mathworks.cmlink.util.prefs.DoNotAutoRefreshSandboxPreference;
import com.mathworks.toolbox.cmlinkutils.string.StingBlockTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Pools caches by root location. A root may hold several entries, and only the first one that is
 * still valid and not closed is reused. An entry removes itself from the pool through
 * processRemoval.
 */
public class PooledCmStatusCacheProvider implements CmStatusCacheProvider {
    private final Map<File, Collection<PooledCmStatusCacheEntry>> fPool = new ConcurrentHashMap<>();
    private final CMAdapterFactoryProvider fAdapterFactoryProvider;

    public PooledCmStatusCacheProvider(CMAdapterFactoryProvider adapterFactoryProvider) {
        fAdapterFactoryProvider = adapterFactoryProvider;
    }

    @Override
    public synchronized CmStatusCache provideCacheFor(final MonitoringApplicationInteractor applicationInteractor, final File fileLocation) throws ConfigurationManagementException {
        // Same as passing triggerRefresh true, so the file location itself is used as the
        // first-refresh folder.
        return provideCacheFor(applicationInteractor, fileLocation, true);
    }

    /**
     * As {@link #provideCacheFor(MonitoringApplicationInteractor, File)}, but also allows the user to specify a folder to use for the initial refresh.
     * @param folder
     *      The folder that should be used for the CM pre-fetch.
     * @throws com.mathworks.cmlink.api.ConfigurationManagementException
     */
    @Override
    public CmStatusCache provideCacheFor(final MonitoringApplicationInteractor applicationInteractor,
                                         final File fileLocation, final File folder)
            throws ConfigurationManagementException {
        //To protect against race conditions from cache disposal, we try the request twice to get a cache
        //in case the first one fails.
        CmStatusCache statusCache = provideCacheUnsafe(applicationInteractor, fileLocation, folder);
        // There is only one retry. If the second attempt is also invalid, that cache is returned
        // to the caller as is.
        if (statusCache instanceof InvalidCmStatusCache) {
            statusCache = provideCacheUnsafe(applicationInteractor, fileLocation, folder);
        }
        return statusCache;
    }

    /**
     * Unsafe cache retrieval method.
     */
    public CmStatusCache provideCacheUnsafe(final MonitoringApplicationInteractor applicationInteractor, final File fileLocation, final File folder)
            throws ConfigurationManagementException {
        // Only provideEntryFor is synchronized. The entry can therefore be closed before
        // getCMStatusCacheFor runs on it.
        PooledCmStatusCacheEntry cache = provideEntryFor(fileLocation, applicationInteractor, folder);
        CmStatusCache statusCache = cache.getCMStatusCacheFor(applicationInteractor);
        return statusCache;

    }

    @Override
    public CmStatusCache provideCacheFor(MonitoringApplicationInteractor interactor, File fileLocation, boolean triggerRefresh) throws ConfigurationManagementException {
        // A null folder means runFirstRefresh is not called on a reused entry, and a new entry is
        // given null as its folder.
        return provideCacheFor(interactor, fileLocation, triggerRefresh ? fileLocation : null);
    }

    public synchronized Collection<File> listDirectoriesWithACache() {
        //Take a copy to avoid race problems where the client is poorly synchronized.
        return new ArrayList<>(fPool.keySet());
    }

    private synchronized PooledCmStatusCacheEntry provideEntryFor(final File rootLocation, final MonitoringApplicationInteractor interactor, final File folder) throws ConfigurationManagementException {
        final Collection<PooledCmStatusCacheEntry> possible;
        File actualFolder = folder;

        // The preference overrides the folder from every overload, so listed roots are never given
        // a first-refresh folder.
        if (new DoNotAutoRefreshSandboxPreference().fileIsListedInPref(rootLocation)) {
            //Means that it should not auto-refresh...
            actualFolder = null;
        }
        possible = fPool.get(rootLocation);

        if (possible != null) {
            for (PooledCmStatusCacheEntry entry : possible) {
                // A reused entry is still sent runFirstRefresh whenever a folder is supplied.
                // Whether that repeats a refresh is left to the entry.
                if (entry.isStillValid() && !entry.isClosed()) {
                    if (actualFolder != null) {
                        entry.runFirstRefresh(actualFolder);
                    }
                    return entry;
                }
            }
        }

        final PooledCmStatusCacheEntry entry;
        final Collection<PooledCmStatusCacheEntry> collection;
        // The existing list is reused even when all of its entries are invalid or closed. Those
        // entries stay in it until their own removal runs.
        if (possible == null) {
            collection = new ArrayList<>();
        } else {
            collection = possible;
        }

        entry = new PooledCmStatusCacheEntry(rootLocation, fAdapterFactoryProvider, CMStatusCacheExecutor.getInstance(), interactor, actualFolder) {
            @Override
            public void processRemoval() {
                // getKey identifies this entry within its root's list. removeEntryFor synchronizes
                // on this provider, just as provideEntryFor does.
                removeEntryFor(rootLocation, getKey());
            }
        };

        collection.add(entry);
        // The put is needed for a new list. For an existing list it maps the root to the same
        // object again.
        fPool.put(rootLocation, collection);

        return entry;
    }

    /**
     * Removes every entry whose key matches, not just the first one.
     */
    private synchronized void removeEntryFor(final File rootLocation, final String entryKey) {
        Collection<PooledCmStatusCacheEntry> entries = fPool.get(rootLocation);

        if (entries == null) {
            return;
        }

        //Iterate over a copy, else we get concurrent modification exceptions when removing.
        for (PooledCmStatusCacheEntry entry : new ArrayList<>(entries)) {
            if (entry.getKey().equals(entryKey)) {
                entries.remove(entry);
            }
        }

        // An empty list is dropped so that hasEntry and listDirectoriesWithACache do not report a
        // root with no caches.
        if (entries.isEmpty()) {
            fPool.remove(rootLocation);
        } else {
            fPool.put(rootLocation, entries);
        }
    }

    /**
     * Determine if the pool has an entry for the given file location or not.
     * @return {@code true} if the pool has an entry for the given location
     */
    public synchronized boolean hasEntry(final File location) {
        final Collection<PooledCmStatusCacheEntry> entries = fPool.get(location);
        if (entries == null) {
            return false;
        }

        return !entries.isEmpty();
    }

    /**
     * Display the internal state of the provider.
     * This is for debugging purposes only.
     */
    public synchronized String display() {
        return "\n" + StingBlockTools.placeInBox(createReport()) + "\n";
    }

    public synchronized String createReport() {
        // An empty pool produces a fixed message. An empty list under a root is shown as <empty>.
        if (fPool.isEmpty()) {
            return "Empty cache pool";
        }

        StringBuilder builder = new StringBuilder();

        for (Map.Entry<File, Collection<PooledCmStatusCacheEntry>> entry : fPool.entrySet()) {
            File location = entry.getKey();
            builder.append("\nLocation: ").append(location).append("\n");

            addToReport(builder, entry.getValue());
        }

        return builder.toString();
    }

    private static void addToReport(final StringBuilder builder, final Collection<PooledCmStatusCacheEntry> entries) {
        if (entries.isEmpty()) {
            builder.append("  <empty>\n");
            return;
        }

        for (PooledCmStatusCacheEntry entry : entries) {
            builder.append(StingBlockTools.padLeft(entry.display(), "  "));
        }
    }
}

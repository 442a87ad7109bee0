/*
 * Process-wide registry that hands out one path history per system name, all backed by a single
 * shared RecentPathHistoryPreference. A history is created on the first request for its name and
 * reused after that.
 */
package com.mathworks.cmlink.util.history;

import java.util.HashMap;
import java.util.Map;

public class RepositoryPathHistoryProvider {
    private static final RepositoryPathHistoryProvider REPOSITORY_PATH_HISTORY = new RepositoryPathHistoryProvider();
    private static final RecentPathHistoryPreference PREFERENCE = new RecentPathHistoryPreference();
    private final Map<String, ToolSpecificRepositoryPathHistory> fPathCache = new HashMap<>();

    private RepositoryPathHistoryProvider() {
    }

    public static RepositoryPathHistoryProvider getInstance() {
        return REPOSITORY_PATH_HISTORY;
    }

    /**
     * Synchronized so that two threads asking for the same name get one instance, rather than each
     * creating and storing its own.
     */
    public synchronized RepositoryPathHistory getHistory(String systemName) {
        ToolSpecificRepositoryPathHistory history = fPathCache.get(systemName);
        if (history == null) {
            history = new ToolSpecificRepositoryPathHistory(PREFERENCE, systemName);
            fPathCache.put(systemName, history);
        }
        return history;
    }
}

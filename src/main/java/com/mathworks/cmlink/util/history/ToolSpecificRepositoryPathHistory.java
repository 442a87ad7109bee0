/*
 * Keeps a most-recent-first list of up to MAX_ENTRIES repository paths for one key, and writes it
 * into a shared preference map after every change. Entries sit in insertion order in a
 * LinkedHashSet: adding moves a path to the end, trimming drops paths from the front, and getPaths
 * reverses the order. Paths are URL-encoded as UTF-8 when stored and decoded when loaded.
 */
package com.mathworks.cmlink.util.history;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;

public class ToolSpecificRepositoryPathHistory implements RepositoryPathHistory {
    public static final int MAX_ENTRIES = 20;
    private final Collection<String> fPaths;
    private final RecentPathHistoryPreference fPreference;
    private final String fKey;

    /**
     * Loads any list already stored under key; if no entry exists, the history starts empty.
     */
    ToolSpecificRepositoryPathHistory(RecentPathHistoryPreference preference, String key) {
        fPreference = preference;
        fKey = key;

        Collection<String> encodedStorage = fPreference.getStringCollectionMap().get(key);
        Collection<String> storage = encodedStorage == null ? new ArrayList<String>() : decodeFromPreference(encodedStorage);
        fPaths = new LinkedHashSet<>(storage);
    }

    /**
     * Percent-encodes each path; for example a space becomes '+' and '/' becomes '%2F'. UTF-8 is a
     * charset every Java runtime must support, so the catch does not fire in practice.
     */
    private static Collection<String> convertForPreference(Collection<String> storage) {
        Collection<String> encodedStorage = new ArrayList<>();
        for (String path : storage) {
            try {
                encodedStorage.add(URLEncoder.encode(path, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
        return encodedStorage;
    }

    private static Collection<String> decodeFromPreference(Collection<String> encodedStorage) {
        Collection<String> storage = new ArrayList<>();
        for (String encodedPath : encodedStorage) {
            try {
                storage.add(URLDecoder.decode(encodedPath, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
        return storage;
    }

    @Override
    synchronized public void addPath(String path) {
        // Removing first moves a repeated path to the newest position; for example, adding a to
        // [a,b,c] gives [b,c,a] with no duplicate.
        fPaths.remove(path);
        fPaths.add(path);
        trimPathsToMaximumSize();
        updatePreference();
    }

    private void updatePreference() {
        // Locks the preference that all histories share, so concurrent read-modify-write updates
        // for different keys cannot drop each other's entries.
        synchronized (fPreference) {
            final Map<String, Collection<String>> stringCollectionMap = fPreference.getStringCollectionMap();
            stringCollectionMap.put(fKey, convertForPreference(fPaths));
            fPreference.setStringCollectionMap(stringCollectionMap);
        }
    }

    // Drops the oldest entries so that at most MAX_ENTRIES remain.
    private void trimPathsToMaximumSize() {
        // With 21 paths this is 1, so the oldest path is removed; with 20 or fewer it is zero or
        // negative and the loop does nothing.
        int numExtraPaths = fPaths.size() - MAX_ENTRIES;
        Iterator<String> pathIterator = fPaths.iterator();
        while (numExtraPaths-- > 0) {
            pathIterator.next();
            pathIterator.remove();
        }
    }

    @Override
    synchronized public Collection<String> getPaths() {
        // Returns a copy, newest first, so callers cannot change the stored history through the
        // result.
        ArrayList<String> result = new ArrayList<>(fPaths);
        Collections.reverse(result);
        return result;
    }

    @Override
    synchronized public void clear()
    {
        fPaths.clear();
        updatePreference();
    }
}

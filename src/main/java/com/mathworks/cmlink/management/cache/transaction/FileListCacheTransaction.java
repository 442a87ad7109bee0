/*
 * A file-state update holding states for an explicit list of files; it drops no existing cache
 * entries.
 */
package com.mathworks.cmlink.management.cache.transaction;

import com.mathworks.cmlink.util.internalapi.InternalFileState;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class FileListCacheTransaction implements FileUpdateTransaction {
    private final Map<File, InternalFileState> fStates;

    public FileListCacheTransaction(Map<File, InternalFileState> fileStates) {
        // The map is stored as given, and newStates hands back that same instance.
        fStates = fileStates;
    }

    @Override
    public Map<File, InternalFileState> newStates() {
        return fStates;
    }

    @Override
    public Collection<File> getInvalidatedEntries(Collection<File> originalKeys) {
        // Returns an empty list, so applying this update only overwrites or adds the keys present
        // in its map.
        return new ArrayList<>();
    }
}

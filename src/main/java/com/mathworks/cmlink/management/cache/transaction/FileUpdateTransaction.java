/*
 * A file-state cache update: the states to write, and the existing cache keys to remove before
 * writing.
 */
package com.mathworks.cmlink.management.cache.transaction;

import com.mathworks.cmlink.util.internalapi.InternalFileState;

import java.io.File;
import java.util.Collection;
import java.util.Map;

public interface FileUpdateTransaction extends CmStatusCacheUpdateTransaction {
    Map<File, InternalFileState> newStates();
    /**
     * Receives the cache's current keys and returns those to remove.
     */
    Collection<File> getInvalidatedEntries(Collection<File> originalKeys);

}

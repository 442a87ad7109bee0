package com.mathworks.cmlink.management.cache;

import com.mathworks.cmlink.util.internalapi.InternalFileState;

import java.io.File;
import java.util.Collection;

/**
 * getFileState returns null for unmanaged files, and CMStatusCacheUtil relies on that. isLatest
 * returns a boxed Boolean, so unboxing a null result would throw NullPointerException.
 */
public interface CmStatusCacheQueries {
    /**
     * Gets file state from the cache
     *
     * @param aFile a {@link File} object referencing a file which may be managed by this cache 
     *              (or may not)
     *
     * @return file state information pertaining to aFile or null if none exists.
     */
    InternalFileState getFileState(File aFile);

    /**
     * Returns files in the working directory whose local and repository state differ.
     *
     * @return all files in the working folder whose local state differs from
     * that which exists in the repository.
     */
    Collection<File> getChangeset();

    /**
     * @return all files currently known to the status cache.
     */
    Collection<File> getKnownFiles();

    /**
     * Ask the cache if a file is the same in the repository as in the working directory.
     *
     * @param aFile File object
     *
     * @return true if the file in the repository is the same as in the working directory (no need to perform an
     * update).
     */
    Boolean isLatest(File aFile);
}

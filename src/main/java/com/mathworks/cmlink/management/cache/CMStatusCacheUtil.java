/*
 * Static helpers that read one file's state from a status cache and treat a missing state as "not
 * checked out", "no modified property" or LocalStatus.UNKNOWN.
 */
package com.mathworks.cmlink.management.cache;

import com.mathworks.cmlink.api.FileProperty;
import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.util.internalapi.InternalFileState;

import java.io.File;
import java.util.Collection;

public class CMStatusCacheUtil {

    public static boolean isCheckedOut(File aFile, CmStatusCache aCmStatusCache) {
        InternalFileState fileState = aCmStatusCache.getFileState(aFile);
        // A file unknown to the cache returns null state, which is reported as not checked out.
        return fileState != null && fileState.hasLock();
    }

    public static boolean hasModifiedProperty(File aFile, CmStatusCache aCmStatusCache) {
        InternalFileState fileState = aCmStatusCache.getFileState(aFile);
        if (fileState == null) {
            return false;
        }
        // The property collection is cast through a raw type so it can be iterated as
        // FileProperty. The method returns true on the first property marked as a modification.
        for (FileProperty fileProperty : (Collection<FileProperty>) (Collection) fileState.getProperties()) {
            if (fileProperty.isModification()) {
                return true;
            }
        }
        return false;
    }

    public static LocalStatus getLocalStatusForFile(File aFile, CmStatusCache aCmStatusCache) {
        InternalFileState fileState = aCmStatusCache.getFileState(aFile);
        // Null state maps to UNKNOWN rather than null, so callers need not check for null.
        return fileState == null ? LocalStatus.UNKNOWN : fileState.getLocalStatus();
    }
}

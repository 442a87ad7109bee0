/*
 * Adds to ConflictedRevisions a cached theirs file and a flag saying whether one exists.
 */
package com.mathworks.cmlink.api;

import java.io.File;

public interface CachedConflictedRevisions extends ConflictedRevisions {
    boolean hasCachedTheirsFile();

    File getCachedTheirsFile();
}

/*
 * A repository update supplying per-file "is latest" flags for the cache.
 */
package com.mathworks.cmlink.management.cache.transaction;

import java.io.File;
import java.util.Map;

public interface RepositoryUpdateTransaction extends CmStatusCacheUpdateTransaction {
    Map<File, Boolean> isLatesUpdates();
}

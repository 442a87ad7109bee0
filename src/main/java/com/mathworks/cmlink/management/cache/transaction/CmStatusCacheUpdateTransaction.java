/*
 * Common supertype of file-state and repository updates, which cache code tells apart by subtype.
 */
package com.mathworks.cmlink.management.cache.transaction;

public interface CmStatusCacheUpdateTransaction {
}

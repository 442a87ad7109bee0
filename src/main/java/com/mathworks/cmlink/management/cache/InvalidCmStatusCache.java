/*
 * A distinct cache type that behaves exactly like NullCmStatusCache.
 */
package com.mathworks.cmlink.management.cache;

public class InvalidCmStatusCache extends NullCmStatusCache {
}

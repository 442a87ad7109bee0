/*
 * Argument-free callback registered through CmStatusCache.addListener and removed with
 * removeListener.
 */
package com.mathworks.cmlink.util.cache;

public interface CMStatusCacheListener {

    public void update();
}

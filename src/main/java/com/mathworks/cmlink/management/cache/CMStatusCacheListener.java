package com.mathworks.cmlink.management.cache;

/**
 * A call does not guarantee that anything in the cache actually changed.
 */
public interface CMStatusCacheListener {
    /**
     * Notifies the listener that the status cache contents may have
     * changed.
     */
    void update();
}

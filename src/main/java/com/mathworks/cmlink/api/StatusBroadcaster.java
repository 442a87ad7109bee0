/*
 * A single no-argument callback that signals a status change and carries no detail.
 */
package com.mathworks.cmlink.api;

public interface StatusBroadcaster {
    void statusChanged();
}

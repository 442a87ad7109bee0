/*
 * Listener with one no-argument callback, registered through CMInteractor.registerStatusListener.
 */
package com.mathworks.cmlink.api;

public interface StatusListener {
    void statusChanged();
}

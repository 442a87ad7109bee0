/*
 * Single callback, fired by EventBroadcastingCMInteractor after connect succeeds.
 */
package com.mathworks.cmlink.util.events;

public interface ConnectionListener {
    public void connectionStatusChanged();
}

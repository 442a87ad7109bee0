/*
 * Receives a notice with a description when a queued CM task starts, and another when it ends.
 */
package com.mathworks.cmlink.util.queue;

public interface CMMonitor
{
    void sendCMBusyEvent(String description);

    void sendCMFreeEvent();
}

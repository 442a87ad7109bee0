/*
 * Reports configuration management becoming busy, with a message, and becoming free again.
 */
package com.mathworks.cmlink.util.interactor;

public interface CMMonitor {
    public void sendCMBusyEvent(String _msg);
    public void sendCMFreeEvent();
}

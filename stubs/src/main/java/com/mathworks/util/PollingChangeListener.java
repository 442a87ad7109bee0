// Stand-in for MATLAB's com.mathworks.util library: told when polling a folder found changes.
package com.mathworks.util;

public interface PollingChangeListener {
    void pollingDetectedChange(PollingChangeNotification notification);
}

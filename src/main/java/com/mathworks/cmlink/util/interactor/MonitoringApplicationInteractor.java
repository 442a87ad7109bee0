/*
 * Extends ApplicationInteractor so callers can also get a CMMonitor for busy and free events.
 */
package com.mathworks.cmlink.util.interactor;

import com.mathworks.cmlink.api.ApplicationInteractor;

public interface MonitoringApplicationInteractor extends ApplicationInteractor {
    public CMMonitor getCMMonitor();
}

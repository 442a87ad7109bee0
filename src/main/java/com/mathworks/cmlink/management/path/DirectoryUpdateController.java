/*
 * Runs an action, letting an implementation do its own work around it, and returns the action's
 * result.
 */
package com.mathworks.cmlink.management.path;

import com.mathworks.cmlink.api.ConfigurationManagementException;

public interface DirectoryUpdateController {
    <T> T execute(ExceptionSpecificCallable<T, ConfigurationManagementException> action)
        throws ConfigurationManagementException;
}

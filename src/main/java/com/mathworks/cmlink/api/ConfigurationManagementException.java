/*
 * Checked exception for configuration-management failures; its four constructors pass message and
 * cause straight to Exception, which accepts null for either.
 */
package com.mathworks.cmlink.api;

public class ConfigurationManagementException extends Exception {
    public ConfigurationManagementException() {
        super();
    }

    public ConfigurationManagementException(String message) {
        super(message);
    }

    public ConfigurationManagementException(Throwable cause) {
        super(cause);
    }

    public ConfigurationManagementException(String message, Throwable cause) {
        super(message, cause);
    }
}

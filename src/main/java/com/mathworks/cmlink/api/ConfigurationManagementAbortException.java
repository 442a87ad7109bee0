/*
 * A ConfigurationManagementException subtype with no message or cause, told apart from other
 * failures by its catch type.
 */
package com.mathworks.cmlink.api;

public class ConfigurationManagementAbortException extends ConfigurationManagementException {
    public ConfigurationManagementAbortException() {
        super();
    }
}

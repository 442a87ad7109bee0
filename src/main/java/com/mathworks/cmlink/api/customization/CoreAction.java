/*
 * Work behind an action widget, with a text description and a flag for whether it can be
 * cancelled.
 */
package com.mathworks.cmlink.api.customization;

import com.mathworks.cmlink.api.ConfigurationManagementException;

public interface CoreAction {
    void execute() throws ConfigurationManagementException;

    String getDescription();

    boolean canCancel();
}

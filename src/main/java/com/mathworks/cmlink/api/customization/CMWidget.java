/*
 * Handle to a custom action widget: it runs its action, exposes its name, icon string and action
 * id, and toggles its enabled state.
 */
package com.mathworks.cmlink.api.customization;

import com.mathworks.cmlink.api.ConfigurationManagementException;

public interface CMWidget {
    void run() throws ConfigurationManagementException;

    String getName();

    boolean isEnabled();

    String getIcon();

    String getActionId();

    void setEnabled(boolean enabled);
}

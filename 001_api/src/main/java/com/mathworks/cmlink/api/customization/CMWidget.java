package com.mathworks.cmlink.api.customization;

import com.mathworks.cmlink.api.ConfigurationManagementException;

import javax.swing.Icon;

public interface CMWidget {
    void run() throws ConfigurationManagementException;

    String getName();

    boolean isEnabled();

    String getIcon();

    String getActionId();

    void changeText(String text);

    void changeIcon(Icon icon);

    void setEnabled(boolean enabled);
}

/*
 * Holds what CMAdapter and CMRepository share: connect and disconnect, an isReady check, feature
 * queries, custom action building, and full and short system names.
 */
package com.mathworks.cmlink.api.version.r16b;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.InteractorSupportedFeature;
import com.mathworks.cmlink.api.customization.CustomizationWidgetFactory;

public interface CMInteractor {
    void buildCustomActions(CustomizationWidgetFactory factory);

    boolean isFeatureSupported(InteractorSupportedFeature feature);

    boolean isReady();

    void disconnect() throws ConfigurationManagementException;

    void connect() throws ConfigurationManagementException;

    String getSystemName();

    String getShortSystemName();
}

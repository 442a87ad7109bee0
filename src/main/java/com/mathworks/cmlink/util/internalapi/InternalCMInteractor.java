package com.mathworks.cmlink.util.internalapi;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.InteractorSupportedFeature;
import com.mathworks.cmlink.api.customization.CustomizationWidgetFactory;

/**
 * That which is common to all plug-ins
 */
public interface InternalCMInteractor {

    /**
     * Allows the implementing interactor (adapter or repository) to override standard actions
     * @param _customizer a CustomizationWidgetFactory that is used to override the standard actions
     */
    public void buildCustomActions(CustomizationWidgetFactory _customizer);

    /**
     * Given an InteractorSupportedFeature, is it supported by the current subclass of Interactor?
     * @param _feature an InteractorSupportedFeature passed in
     * @return true if feature supported, false otherwise
     */
    public boolean isFeatureSupported(InteractorSupportedFeature _feature);

    /**
     * Can I use this thing now?
     *
     * @return false if it is known not to be usable, true otherwise
     */
    public boolean isReady();

    /**
     * Disconnect from configuration management
     */
    public void disconnect() throws ConfigurationManagementException;
    
    /**
     * Connect to configuration management
     */
    public void connect() throws ConfigurationManagementException;

    /**
     * Returns a String with the system name that the Adapter is.
     */
    public String getSystemName();
    
    /**
     * Returns a String with the short System name that the Adapter is.
     */
    public String getShortSystemName();

}

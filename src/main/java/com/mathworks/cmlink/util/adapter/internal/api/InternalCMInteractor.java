package com.mathworks.cmlink.util.adapter.internal.api;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.InteractorSupportedFeature;
import com.mathworks.cmlink.api.customization.CustomizationWidgetFactory;

/**
 * Operations shared by adapters and repositories, both of which extend this interface.
 */
public interface InternalCMInteractor
{
    /**
     * Adds this interactor's custom actions through the given widget factory.
     */
    public void buildCustomActions( CustomizationWidgetFactory widgets );

    public boolean isFeatureSupported(InteractorSupportedFeature feature);
    
    /** If false, then this InternalCMInteractor should not be used 
     */
    public boolean isReady();

    /** Disconnects from the repositories.
     */
    public void disconnect() throws ConfigurationManagementException;

    /** Tries to connect to the repositories.  Throws an exception if it fails.
     */
    public void connect() throws ConfigurationManagementException;

    /**
     * SimpleAdapter.toString returns getSystemName.
     */
    public String getSystemName();
    public String getShortSystemName();
}

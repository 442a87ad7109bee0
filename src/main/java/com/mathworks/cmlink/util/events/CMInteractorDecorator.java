/*
 * Forwards each InternalCMInteractor call unchanged to the interactor given at construction, so
 * subclasses can override single methods to add behaviour around the wrapped call.
 */
package com.mathworks.cmlink.util.events;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.InteractorSupportedFeature;
import com.mathworks.cmlink.api.customization.CustomizationWidgetFactory;
import com.mathworks.cmlink.util.internalapi.InternalCMInteractor;

/**
 * CMInteractorDecorator is a Decorator that allows for several
 * different CMInteractor wrappers to be used.
 */
public class CMInteractorDecorator implements InternalCMInteractor
{
    /**
     * Private, with no accessor in this class, so subclasses reach the wrapped interactor only
     * through super calls or by keeping their own reference, as CMRepositoryDecorator does.
     */
    private final InternalCMInteractor fCMInteractor;

    public CMInteractorDecorator(InternalCMInteractor interactor)
    {
        fCMInteractor = interactor;
    }

    @Override
    public void buildCustomActions(CustomizationWidgetFactory factory)
    {
        fCMInteractor.buildCustomActions(factory);
    }

    @Override
    public boolean isFeatureSupported(InteractorSupportedFeature feature)
    {
        return fCMInteractor.isFeatureSupported(feature);
    }

    @Override
    public boolean isReady()
    {
        return fCMInteractor.isReady();
    }

    @Override
    public void disconnect() throws ConfigurationManagementException
    {
        fCMInteractor.disconnect();
    }

    @Override
    public void connect() throws ConfigurationManagementException
    {
        // EventBroadcastingCMInteractor overrides this to notify its listeners once this forwarded
        // call returns normally.
        fCMInteractor.connect();
    }


    @Override
    public String getSystemName()
    {
        return fCMInteractor.getSystemName();
    }

    @Override
    public String getShortSystemName()
    {
        return fCMInteractor.getShortSystemName();
    }
}

/*
 * Base wrapper that presents an internal interactor through the R2016b CMInteractor interface, and
 * is shared by the adapter and repository wrappers. Every method forwards to the one delegate.
 * Only getSystemName changes the result, by appending the internal marker from
 * CMAdapterFactory16bWrap, while getShortSystemName stays unmarked.
 */
package com.mathworks.cmlink.util.adapter.wrappers.r16b.conversion;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.InteractorSupportedFeature;
import com.mathworks.cmlink.api.customization.CustomizationWidgetFactory;
import com.mathworks.cmlink.api.version.r16b.CMInteractor;
import com.mathworks.cmlink.util.internalapi.InternalCMInteractor;

public class CMInteractor16bWrap implements CMInteractor
{   
    private  final InternalCMInteractor fDelegateInteractor;

    /**
     * Protected, so it is reached through subclasses such as CMAdapter16bWrap and
     * CMRepository16bWrap, each of which passes its own delegate here.
     */
    protected CMInteractor16bWrap(InternalCMInteractor internalCMInteractor)
    {
        fDelegateInteractor = internalCMInteractor;
    }

    @Override
    public void buildCustomActions(CustomizationWidgetFactory customizationWidgetFactory)
    {
        fDelegateInteractor.buildCustomActions(customizationWidgetFactory);
    }

    public boolean isFeatureSupported(InteractorSupportedFeature feature)
    {
        return fDelegateInteractor.isFeatureSupported(feature);
    }

    @Override
    public boolean isReady()
    {
        return fDelegateInteractor.isReady();
    }

    @Override
    public void disconnect() throws ConfigurationManagementException
    {
        fDelegateInteractor.disconnect();
    }

    @Override
    public void connect() throws ConfigurationManagementException
    {
        fDelegateInteractor.connect();
    }

    @Override
    public String getSystemName()
    {
        // A delegate system name "Foo" becomes "Foo (MW Internal: 16b API test)".
        return fDelegateInteractor.getSystemName() + " " + CMAdapterFactory16bWrap.INTERNAL_MARKER;
    }

    @Override
    public String getShortSystemName()
    {
        return fDelegateInteractor.getShortSystemName();
    }

}

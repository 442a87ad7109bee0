/*
 * Base wrapper that exposes an InternalCMInteractor through the r14a CMInteractor interface by
 * forwarding each call. Its two subclasses pass their own delegate to it, which gives adapters and
 * repositories the same connection, readiness and naming behaviour.
 */
package com.mathworks.cmlink.util.adapter.wrappers.r14a.conversion;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.InteractorSupportedFeature;
import com.mathworks.cmlink.api.customization.CustomizationWidgetFactory;
import com.mathworks.cmlink.api.version.r14a.CMInteractor;
import com.mathworks.cmlink.util.internalapi.InternalCMInteractor;

public class CMInteractor14aWrap implements CMInteractor {
    private final InternalCMInteractor fDelegateInteractor;

    /**
     * Protected, so instances come only from subclasses or this package, each passing the object
     * it also keeps under a narrower type.
     */
    protected CMInteractor14aWrap(InternalCMInteractor fDelegateInteractor) {
        this.fDelegateInteractor = fDelegateInteractor;
    }

    @Override
    public void buildCustomActions(CustomizationWidgetFactory widgetFactory) {
        fDelegateInteractor.buildCustomActions(widgetFactory);
    }

    @Override
    public boolean isFeatureSupported(InteractorSupportedFeature feature) {
        return fDelegateInteractor.isFeatureSupported(feature);
    }

    @Override
    public boolean isReady() {
        return fDelegateInteractor.isReady();
    }

    @Override
    public void disconnect() throws ConfigurationManagementException {
        fDelegateInteractor.disconnect();
    }

    @Override
    public void connect() throws ConfigurationManagementException {
        fDelegateInteractor.connect();
    }

    @Override
    public String getSystemName() {
        // Only the full system name gains the marker; getShortSystemName stays as the delegate
        // reports it.
        return fDelegateInteractor.getSystemName() + " " + CMAdapterFactory14aWrap.INTERNAL_MARKER;
    }

    @Override
    public String getShortSystemName() {
        return fDelegateInteractor.getShortSystemName();
    }
}

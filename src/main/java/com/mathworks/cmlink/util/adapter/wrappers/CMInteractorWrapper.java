/*
 * Presents an old interactor object as an internal interactor by forwarding each call through the
 * reflective caller. Queries swallow delegate failures and answer false or an empty string, while
 * connect and disconnect let them propagate as checked exceptions. A missing method becomes a
 * RuntimeException everywhere except custom actions, which fall back to doing nothing.
 */
package com.mathworks.cmlink.util.adapter.wrappers;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.InteractorSupportedFeature;
import com.mathworks.cmlink.api.customization.CustomizationWidgetFactory;
import com.mathworks.cmlink.util.internalapi.InternalCMInteractor;

public class CMInteractorWrapper implements InternalCMInteractor {
    private final CMAdapterCaller fCaller = new CMAdapterCaller();
    private final Object fOldCMInteractor;

    public CMInteractorWrapper(final Object unwrap) {
        fOldCMInteractor = unwrap;
    }

    /**
     * A delegate without this method builds no actions, and a failure inside it is ignored.
     */
    public void buildCustomActions(final CustomizationWidgetFactory factory) {
        try {
            fCaller.runOnDelegate(new DefaultMethodInvocation() {
                @Override
                public Object call() {
                    return null;
                }
            }, fOldCMInteractor, factory);
        } catch (ConfigurationManagementException e) {
            // Failures of the old interactor are ignored.
        }
    }

    @Override
    public boolean isFeatureSupported(final InteractorSupportedFeature feature) {
        try {
            // Only checked failures become false; a missing method still escapes as a
            // RuntimeException.
            return (Boolean) fCaller.callOnDelegate(fOldCMInteractor, feature);
        } catch (ConfigurationManagementException e) {
            return false;
        }
    }

    @Override
    public boolean isReady() {
        try {
            return (Boolean) fCaller.callOnDelegate(fOldCMInteractor);
        } catch (ConfigurationManagementException e) {
            return false;
        }
    }

    @Override
    public void disconnect() throws ConfigurationManagementException {
        // This wrapper keeps no connection state; the call and any failure go straight to the
        // delegate.
        fCaller.runOnDelegate(fOldCMInteractor);
    }

    @Override
    public void connect() throws ConfigurationManagementException {
        fCaller.runOnDelegate(fOldCMInteractor);
    }

    @Override
    public String getSystemName() {
        try {
            return (String) fCaller.callOnDelegate(fOldCMInteractor);
        } catch (ConfigurationManagementException e) {
            return "";
        }
    }

    @Override
    public String getShortSystemName() {
        // Falls back to an empty name when the delegate throws, like getSystemName.
        try {
            return (String) fCaller.callOnDelegate(fOldCMInteractor);
        } catch (ConfigurationManagementException e) {
            return "";
        }
    }
}

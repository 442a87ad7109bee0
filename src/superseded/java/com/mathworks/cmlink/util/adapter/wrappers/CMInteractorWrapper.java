/*
 * Forwards the interactor operations to a wrapped object through CMAdapterCaller and serves as the
 * base of the adapter and repository wrappers. Query methods turn a delegate failure into a
 * neutral answer, false or an empty string, while connect and disconnect pass it on. A method
 * missing from the delegate still raises a RuntimeException everywhere except in
 * buildCustomActions.
 */
package com.mathworks.cmlink.util.adapter.wrappers;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.InteractorSupportedFeature;
import com.mathworks.cmlink.api.customization.CustomizationWidgetFactory;
import com.mathworks.cmlink.util.adapter.internal.api.InternalCMInteractor;

public class CMInteractorWrapper implements InternalCMInteractor {

    private final Object fOldCMInteractor;
    private final CMAdapterCaller fCaller = new CMAdapterCaller();

    @SuppressWarnings("TypeMayBeWeakened")
    public CMInteractorWrapper(final Object aOldCMInteractor) {

        fOldCMInteractor = aOldCMInteractor;
    }

    /**
     * A delegate without this method is treated as adding no custom actions, since the fallback
     * does nothing.
     */
    public void buildCustomActions(final CustomizationWidgetFactory aFactory) {

        try {
            fCaller.runOnDelegate(
                new DefaultMethodInvocation() {
                    public Object call() {

                        return null;
                    }
                },
                fOldCMInteractor,
                aFactory
                );
        } catch (final ConfigurationManagementException e) {
            // Errors raised by the delegate are ignored.
        }
    }

    /**
     * Only a ConfigurationManagementException becomes false; a missing method or a non-Boolean
     * result still throws.
     */
    public boolean isFeatureSupported(final InteractorSupportedFeature aFeature) {

        try {
            return (Boolean) fCaller.callOnDelegate(fOldCMInteractor, aFeature);
        } catch (final ConfigurationManagementException e) {
            return false;
        }
    }

    public boolean isReady() {

        try {
            return (Boolean) fCaller.callOnDelegate(fOldCMInteractor);
        } catch (final ConfigurationManagementException e) {
            return false;
        }
    }

    public void disconnect() throws ConfigurationManagementException {

        fCaller.runOnDelegate(fOldCMInteractor);
    }

    /**
     * Unlike the queries, delegate failures reach the caller as ConfigurationManagementException.
     */
    public void connect() throws ConfigurationManagementException {

        fCaller.runOnDelegate(fOldCMInteractor);
    }

    /**
     * Both name getters return an empty string when the delegate throws.
     */
    public String getSystemName() {

        try {
            return (String) fCaller.callOnDelegate(fOldCMInteractor);
        } catch (final ConfigurationManagementException e) {
            return "";
        }
    }

    public String getShortSystemName() {

        try {
            return (String) fCaller.callOnDelegate(fOldCMInteractor);
        } catch (final ConfigurationManagementException e) {
            return "";
        }
    }
}

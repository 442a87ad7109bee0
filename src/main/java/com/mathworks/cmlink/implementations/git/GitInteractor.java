/*
 * Git interactor that tracks cancellation through a GitProgressMonitor built from the
 * application's progress indicator and terminator. It supports no optional features, adds no
 * custom actions, is always ready, treats connect and disconnect as no-ops, and names itself with
 * the factory's Git name. Subclasses reach the monitor through getProgressMonitor and check for a
 * cancel with assertNotCancelled.
 */
package com.mathworks.cmlink.implementations.git;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementAbortException;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.InteractorSupportedFeature;
import com.mathworks.cmlink.api.customization.CustomizationWidgetFactory;
import com.mathworks.cmlink.implementations.git.progress.GitProgressMonitor;
import com.mathworks.cmlink.util.internalapi.InternalCMInteractor;

public class GitInteractor implements InternalCMInteractor {
    private final GitProgressMonitor fProgressMonitor;
    protected final ApplicationInteractor fApplicationInteractor;

    public static final String KEY = GitAdapterFactory.GIT;

    public GitInteractor(ApplicationInteractor appInteractor) {
        fApplicationInteractor = appInteractor;
        fProgressMonitor = new GitProgressMonitor(fApplicationInteractor.getProgressIndicator(),
                                                  fApplicationInteractor.getTerminator());
    }

    /**
     * Clears any pending cancel without acting on it, so a new operation does not inherit a cancel
     * from an earlier one.
     */
    public void wipeCancelledStatus() {
        fProgressMonitor.checkAndResetCancelledState();
    }

    protected void assertNotCancelled() throws ConfigurationManagementAbortException {
        // Reading the flag also clears it, so after one abort the next check passes unless the
        // user cancels again.
        final boolean wasCancelled = fProgressMonitor.checkAndResetCancelledState();
        if (wasCancelled) {
            throw new ConfigurationManagementAbortException();
        }
    }

    protected GitProgressMonitor getProgressMonitor() {
        return fProgressMonitor;
    }

    @Override
    public void buildCustomActions(CustomizationWidgetFactory factory) {
        // no custom actions
    }

    @Override
    public boolean isFeatureSupported(InteractorSupportedFeature feature) {
        // Every feature is reported as unsupported, whatever is asked.
        return false;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void disconnect() throws ConfigurationManagementException {

    }

    @Override
    public void connect() throws ConfigurationManagementException {

    }

    @Override
    public String getSystemName() {
        return KEY;
    }

    @Override
    public String getShortSystemName() {
        return KEY;
    }
}

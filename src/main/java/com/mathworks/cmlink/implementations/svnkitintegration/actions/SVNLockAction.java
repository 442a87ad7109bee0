/*
 * A non-cancellable action that opens the lock-management dialog. Each time it runs it asks
 * SVNKitLockManager for an instance built from the adapter and the interactor. The same interactor
 * goes to both the manager and the dialog.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.actions;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.customization.CoreAction;
import com.mathworks.cmlink.implementations.svncore.resources.SVNResources;
import com.mathworks.cmlink.implementations.svnkitintegration.connection.ConnectingSVNKitAdapter;
import com.mathworks.cmlink.implementations.svnkitintegration.locks.SVNLockDialog;
import com.mathworks.cmlink.implementations.svnkitintegration.locks.model.SVNKitLockManager;

public class SVNLockAction implements CoreAction {

    private final ConnectingSVNKitAdapter fSvnKitAdapter;
    private final ApplicationInteractor fApplicationInteractor;

    public SVNLockAction(final ConnectingSVNKitAdapter svnKitAdapter,
                         final ApplicationInteractor applicationInteractor) {
        fSvnKitAdapter = svnKitAdapter;
        fApplicationInteractor = applicationInteractor;
    }

    @Override
    public void execute() throws ConfigurationManagementException {
        // The lock manager is requested on every execute instead of being kept in a field.
        SVNLockDialog.show(SVNKitLockManager.newInstance(fSvnKitAdapter, fApplicationInteractor),
                           fApplicationInteractor);
    }

    @Override
    public boolean canCancel() {
        return false;
    }

    @Override
    public String getDescription() {
        // Uses the same svn.lock resource key as the widget caption in CustomizedControls.
        return SVNResources.getString("svn.lock");
    }
}

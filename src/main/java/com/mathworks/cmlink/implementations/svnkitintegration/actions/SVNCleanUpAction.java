/*
 * A non-cancellable action that runs an SVN cleanup on the adapter's working-copy root, using the
 * adapter's current client manager. If no client manager is available, it returns without doing
 * anything. SVNKit failures are rethrown wrapped as SVNKitException.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.actions;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.customization.CoreAction;
import com.mathworks.cmlink.implementations.svncore.resources.SVNResources;
import com.mathworks.cmlink.implementations.svnkitintegration.SVNKitException;
import com.mathworks.cmlink.implementations.svnkitintegration.connection.ConnectingSVNKitAdapter;

import java.io.File;

import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.wc.SVNClientManager;

public class SVNCleanUpAction implements CoreAction {

    /**
     * The client manager and the root are read from this adapter at execute time, not stored at
     * construction.
     */
    private final ConnectingSVNKitAdapter fSvnKitAdapter;

    public SVNCleanUpAction(final ConnectingSVNKitAdapter svnKitAdapter) {
        fSvnKitAdapter = svnKitAdapter;
    }

    @Override
    public void execute() throws ConfigurationManagementException {
        final SVNClientManager clientManager = fSvnKitAdapter.getClientManager();
        // With no client manager there is nothing to run, and execute then finishes normally with
        // no error.
        if (clientManager == null) {
            return;
        }
        final File root = fSvnKitAdapter.getRoot();
        try {
            // The root is fetched just before this call. The fixed flags are passed as they stand
            // to SVNKit's working-copy cleanup.
            clientManager.getWCClient()
                         .doCleanup(root, true, true,
                                    true, false, false,
                                    true);
        }
        catch (final SVNException e) {
            throw new SVNKitException(e);
        }
    }

    @Override
    public boolean canCancel() {
        return false;
    }

    @Override
    public String getDescription() {
        // The description embeds the root's absolute path, so getRoot must not return null when
        // this is called.
        return SVNResources.getString("svn.cleanUp.taskDescription", fSvnKitAdapter.getRoot().getAbsolutePath());
    }

}

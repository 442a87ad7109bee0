/*
 * A non-cancellable action that clears cached login credentials on either a connecting adapter or
 * a connecting repository. Each public constructor wraps its target's clearLoginCache call in a
 * Runnable, so execute only has to run that single callback whichever target was supplied.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.actions;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.customization.CoreAction;
import com.mathworks.cmlink.implementations.svncore.resources.SVNResources;
import com.mathworks.cmlink.implementations.svnkitintegration.connection.ConnectingSVNKitAdapter;
import com.mathworks.cmlink.implementations.svnkitintegration.connection.ConnectingSVNKitRepository;

public class ClearLoginAction implements CoreAction {
    /**
     * Set once by the private constructor; it holds the captured adapter or repository call.
     */
    private final Runnable fCallback;

    public ClearLoginAction(final ConnectingSVNKitAdapter adapter) {
        this(new Runnable() {
            @Override
            public void run() {
                adapter.clearLoginCache();
            }
        });
    }

    public ClearLoginAction(final ConnectingSVNKitRepository repo) {
        this(new Runnable() {
            @Override
            public void run() {
                repo.clearLoginCache();

            }
        });
    }

    /**
     * Private, so the two clearLoginCache wrappers above are the only callbacks this action can
     * carry.
     */
    private ClearLoginAction(final Runnable callback) {
        fCallback = callback;
    }

    @Override
    public void execute() throws ConfigurationManagementException {
        // Runs on the calling thread; any unchecked exception from clearLoginCache propagates
        // unchanged.
        fCallback.run();
    }

    @Override
    public String getDescription() {
        return SVNResources.getString("svn.clearLogin.taskDescriptions");
    }

    @Override
    public boolean canCancel() {
        return false;
    }
}

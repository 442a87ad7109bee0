/*
 * Runs a callable after installing a new interactive authentication provider on the given client
 * manager container, so every call starts with a provider tied to the interactor. Any exception
 * the callable throws, checked or unchecked, comes back wrapped as an SVNKitException.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.connection;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.svnkitintegration.ClientManagerContainer;
import com.mathworks.cmlink.implementations.svnkitintegration.SVNKitException;
import com.mathworks.cmlink.implementations.svnkitintegration.connection.auth.InteractiveAuthenticationProvider;

import java.util.concurrent.Callable;

public class AuthorizingConnectAndCall {

    /**
     * The container is shared with ConnectingSVNKitAdapter, so provider changes made here act on
     * the object that adapter uses.
     */
    private final ClientManagerContainer fClientManager;
    private final ApplicationInteractor fApplicationInteractor;

    public AuthorizingConnectAndCall(final ClientManagerContainer clientManager,
                                     final ApplicationInteractor interactor) {
        fClientManager = clientManager;
        fApplicationInteractor = interactor;
    }

    public <T> T connectAndCall(final Callable<T> thingToExecute)
            throws ConfigurationManagementException {
        // A new provider is built on every call, not reused from an earlier call.
        InteractiveAuthenticationProvider newAuthProvider =
                new InteractiveAuthenticationProvider(fApplicationInteractor);
        // Installed before the callable runs, so the callable executes with this provider in
        // place.
        fClientManager.setAuthenticationProvider(newAuthProvider);
        try {
            return thingToExecute.call();
        } catch (final Exception exc) {
            // Example: an SVNException thrown inside call() reaches the caller as an
            // SVNKitException, and no value is returned.
            throw new SVNKitException(exc);
        }
    }
}

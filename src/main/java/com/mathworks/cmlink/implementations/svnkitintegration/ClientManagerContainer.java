/*
 * Holds the current SVNKit client manager with its authentication manager and replaces both
 * together on reset, attaching the shared cancellable to each new client manager. The constructor
 * calls reset, so get returns a manager once construction finishes. Clearing the login is exactly
 * a reset.
 */
package com.mathworks.cmlink.implementations.svnkitintegration;

import java.io.File;

import org.tmatesoft.svn.core.auth.ISVNAuthenticationManager;
import org.tmatesoft.svn.core.auth.ISVNAuthenticationProvider;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

public class ClientManagerContainer
{
    /**
     * Passed as the read-only flag when options are built from the config file.
     */
    private static final boolean READ_ONLY = true;
    private final File fConfigFile;
    private final Cancellable fCancellable;
    /**
     * Replaced as a whole on reset, so the client manager and authentication manager always belong
     * together; volatile so other threads see the new pair.
     */
    private volatile AuthenticatingClientManager fAuthenticatingClientManager;

    public ClientManagerContainer(final File configFile, final Cancellable cancellable)
    {
        fConfigFile = configFile;
        fCancellable = cancellable;
        reset();
    }

    public SVNClientManager get()
    {
        return fAuthenticatingClientManager == null ? null : fAuthenticatingClientManager.getClientManager();
    }

    public void reset()
    {
        // The old client manager is disposed before the replacement; on the first call from the
        // constructor there is none.
        final SVNClientManager oldClientManager = get();
        if (oldClientManager != null)
        {
            oldClientManager.dispose();
        }
        // The new pair has a new default authentication manager, so a provider set earlier through
        // setAuthenticationProvider is not carried over and must be set again.
        fAuthenticatingClientManager = new AuthenticatingClientManager();
        get().setCanceller(fCancellable);
    }

    public void setAuthenticationProvider(ISVNAuthenticationProvider provider)
    {
        // The volatile field is read once, so the null check and the provider call act on the same
        // pair even if reset runs meanwhile.
        final AuthenticatingClientManager clientManager = fAuthenticatingClientManager;
        if (clientManager == null)
        {
            return;
        }
        clientManager.getAuthenticationManager().setAuthenticationProvider(provider);
    }

    public ISVNAuthenticationManager getAuthenticationManger()
    {
        return fAuthenticatingClientManager == null ? null : fAuthenticatingClientManager.getAuthenticationManager();
    }

    public void clearLogin()
    {
        reset();
    }

    private class AuthenticatingClientManager
    {
        private final ISVNAuthenticationManager fAuthenticationManager = SVNWCUtil.createDefaultAuthenticationManager();
        /**
         * Field initializers run in declaration order, so fAuthenticationManager is already set
         * when it is passed here.
         */
        private SVNClientManager fClientManager = createClientManager(fAuthenticationManager);;

        public SVNClientManager getClientManager()
        {
            return fClientManager;
        }

        public ISVNAuthenticationManager getAuthenticationManager()
        {
            return fAuthenticationManager;
        }

        private SVNClientManager createClientManager(final ISVNAuthenticationManager authenticationManager)
        {
            // With a config file, options are read from it with the read-only flag; without one,
            // null options go to SVNClientManager.newInstance.
            if (fConfigFile != null)
            {
                return SVNClientManager.newInstance(SVNWCUtil.createDefaultOptions(fConfigFile, READ_ONLY), authenticationManager);
            }
            else
            {
                return SVNClientManager.newInstance(null, authenticationManager);
            }
        }
    }

}

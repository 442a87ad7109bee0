package com.mathworks.cmlink.implementations.svnkitintegration.connection.auth;

import com.mathworks.cmlink.api.ApplicationInteractor;

import org.tmatesoft.svn.core.auth.ISVNAuthenticationManager;

/**
 * Implementations can help access to Subversion repositories.
 */
public interface AuthenticationManager
{

    /**
     * Returns an implementation of an SVNKit ISVNAuthenticationManager so that
     * it can help access to Subversion repositories via SVNKit
     *
     *
     * @param interactor Interface to allow the user to input their credentials.
     * @return An AuthenticationManager for SVNKit.
     */
    ISVNAuthenticationManager getSVNKitAuthenticationManager(final ApplicationInteractor interactor );

    /**
     * Removes any cached authentication credentials.
     */
    void clearAuthentications();
}

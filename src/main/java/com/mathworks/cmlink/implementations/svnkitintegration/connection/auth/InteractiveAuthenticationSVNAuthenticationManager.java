package com.mathworks.cmlink.implementations.svnkitintegration.connection.auth;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.implementations.svnkitintegration.connection.PasswordQuery.PasswordDialog;
import com.mathworks.cmlink.implementations.svnkitintegration.connection.PasswordQuery.PasswordQuery;
import com.mathworks.cmlink.implementations.svnkitintegration.connection.PasswordQuery.SSHPasswordDialog;

import java.util.Collection;

import org.tmatesoft.svn.core.SVNAuthenticationException;
import org.tmatesoft.svn.core.SVNErrorMessage;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.auth.ISVNAuthenticationManager;
import org.tmatesoft.svn.core.auth.SVNAuthentication;

/**
 * Implementation of an {@link ISVNAuthenticationManager} so that it can help access to Subversion
 * repositories via SVNKit.  It has (possibly multiple) pre-configured authentication credentials,
 * and can request new ones through user input dialogs.
 */
public class InteractiveAuthenticationSVNAuthenticationManager  extends SVNAuthenticationManagerDecorator
{
    private final AuthListManager fAuthListManager;
    private final ApplicationInteractor fApplicationInteractor;
    private final boolean fCheckCachedAuthentications;

    /**
     * Constructor for the InteractiveAuthenticationSVNAuthenticationManager.
     * @param authenticators A helper list of all the authentication credentials
     * @param applicationInteractor Allows prompting for user input
     * @param checkCachedAuthentications Whether to also check the default cached credentials
     */
    public InteractiveAuthenticationSVNAuthenticationManager( final AuthListManager authenticators,
                                                              final ApplicationInteractor applicationInteractor,
                                                              final boolean checkCachedAuthentications )
    {
        // Initial delegate only; getFirstAuthentication replaces it on every call, so this one
        // serves calls made before any credential is requested.
        super( authenticators.generate() );

        fAuthListManager         = authenticators;
        fApplicationInteractor   = applicationInteractor;
        fCheckCachedAuthentications = checkCachedAuthentications;
    }

    /**
     * Returns the first non-empty user name among the stored authentications.
     * @return The user access name for the repository, or null if there is none
     */
    public String getUser()
    {
        final Collection<SVNAuthentication> authenticators = fAuthListManager.getAuthenticators();
        for( final SVNAuthentication authentication : authenticators )
        {
            final String userName = authentication.getUserName();
            // Null and empty names are skipped, so the result is the first usable name in the
            // order the list manager returns them.
            if( userName != null && !userName.isEmpty())
            {
                return userName;
            }
        }

        return null;
    }

    /**
     * Returns the first authentication credentials that would be used to access the repository.
     */
    @Override
    public SVNAuthentication getFirstAuthentication(final String kind,
                                                    final String realm,
                                                    final SVNURL url)
            throws SVNException
    {
        // Rebuilt for each new request so the delegate includes credentials added since the last
        // request and matches this kind, realm and url. It must be set before the super call,
        // which forwards to it, and later getNextAuthentication and acknowledgeAuthentication
        // calls also reach this delegate.
        setDelegate( fAuthListManager.generate( kind, realm, url, fCheckCachedAuthentications ) );
        try
        {
            return super.getFirstAuthentication( kind, realm, url );
        }
        catch( final SVNAuthenticationException e )
        {
            // Only an SVNAuthenticationException leads to a prompt here; any other SVNException
            // propagates. If the user supplies nothing (null), the original exception is rethrown.
            final SVNAuthentication newAuthentication = getUserAuthentication( kind, realm, url );
            if( newAuthentication == null )
            {
                throw e;
            }
            // Stored right away so the next generate() for a later request already offers this
            // credential.
            fAuthListManager.addAuthenticator(newAuthentication);
            return newAuthentication;
        }
    }

    /**
     * Returns the next authentication credentials that would be used to access the repository.
     */
    @Override
    public SVNAuthentication getNextAuthentication(final String kind,
                                                   final String realm,
                                                   final SVNURL url)
            throws SVNException
    {
        try
        {
            return super.getNextAuthentication(kind, realm, url);
        }
        catch( final SVNException e )
        {
            // Unlike getFirstAuthentication, any SVNException leads to a prompt. The prompted
            // credential is not stored here; it is stored only if it is later acknowledged as
            // accepted.
            final SVNAuthentication newAuthentication = getUserAuthentication( kind, realm, url );
            if( newAuthentication == null )
            {
                throw e;
            }
            return newAuthentication;
        }
    }

    /**
     * Similar to the superclass implementation,
     * but also stores the authentication credentials in the AuthListManager for later use.
     * @param accepted     <span class="javakeyword">true</span> if the authentication was accepted;
     *                     <span class="javakeyword">false</span> otherwise.
     * @param kind         Kind of authentication
     * @param realm        Context of the authentication
     * @param errorMessage The error within the realm
     * @param auth         {@link SVNAuthentication} credentials connection object
     */
    @Override
    public void acknowledgeAuthentication( final boolean accepted,
                                           final String kind,
                                           final String realm,
                                           final SVNErrorMessage errorMessage,
                                           final SVNAuthentication auth )
            throws SVNException
    {
        // The delegate is told first; the credential is stored only after that call returns
        // without throwing.
        super.acknowledgeAuthentication( accepted, kind, realm, errorMessage, auth );

        //Grab the credentials for later use.
        if( accepted && !fAuthListManager.getAuthenticators().contains( auth ) )
        {
            fAuthListManager.addAuthenticator(auth);
        }
    }

    /**
     * Queries a user for their authentication credentials.
     *
     * @param kind  Kind of authentication (e.g. PASSWORD or SSH)
     * @param realm Context of the authentication
     * @param url   The URL of a server or repository location
     * @return The credentials entered by the user
     */
    protected SVNAuthentication getUserAuthentication( final String kind,
                                                       final String realm,
                                                       final SVNURL url )
    {
        PasswordQuery query = null;
        // Only the SSH kind gets the SSH dialog; every other kind falls back to the password
        // dialog. kind must not be null.
        if ( kind.equals( ISVNAuthenticationManager.SSH ) )
        {
            query = new SSHPasswordDialog( kind, realm, url, fApplicationInteractor );
        }
        else
        {
            query = new PasswordDialog( kind, realm, url, fApplicationInteractor );
        }
        // Inputs must be gathered before getAuthentication is read; the result may be null, which
        // callers treat as the user giving no credentials.
        query.getUserInputs();

        final SVNAuthentication queryAuth = query.getAuthentication();
        return queryAuth;
    }
}

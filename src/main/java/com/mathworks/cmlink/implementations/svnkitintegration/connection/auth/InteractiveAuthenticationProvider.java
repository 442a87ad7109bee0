package com.mathworks.cmlink.implementations.svnkitintegration.connection.auth;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.implementations.svnkitintegration.connection.PasswordQuery.PasswordDialog;
import com.mathworks.cmlink.implementations.svnkitintegration.connection.PasswordQuery.PasswordQuery;
import com.mathworks.cmlink.implementations.svnkitintegration.connection.PasswordQuery.SSHPasswordDialog;

import org.tmatesoft.svn.core.SVNErrorMessage;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.auth.ISVNAuthenticationManager;
import org.tmatesoft.svn.core.auth.ISVNAuthenticationProvider;
import org.tmatesoft.svn.core.auth.SVNAuthentication;
import org.tmatesoft.svn.core.auth.SVNUserNameAuthentication;

/**
 * Interactive and stateless authentication provider which uses the Application
 * Interactor interface to get supplementary authentication credentials.
 * Implementations of this class may obtain their credentials from a user.
 */
public class InteractiveAuthenticationProvider implements ISVNAuthenticationProvider
{
    private final ApplicationInteractor fApplicationInteractor;

    public InteractiveAuthenticationProvider( final ApplicationInteractor
                                                      applicationInteractor )
    {
        fApplicationInteractor = applicationInteractor;
    }

    /**
     * Request supplementary authentication credentials from the Application
     * Interactor (ie it queries the UI)
     */
    @Override
    public SVNAuthentication requestClientAuthentication(
                                                         final String kind,
                                                         final SVNURL repoURL,
                                                         final String realm,
                                                         final SVNErrorMessage errorMessage,
                                                         final SVNAuthentication previousAuthentication,
                                                         final boolean authMayBeStored )
    {
        PasswordQuery query = null;
        // A switch on a String throws NullPointerException when kind is null.
        switch ( kind )
        {
            case ISVNAuthenticationManager.SSH:
                query = new SSHPasswordDialog( kind, realm, repoURL, fApplicationInteractor );
                break;
            case ISVNAuthenticationManager.PASSWORD:
                query = new PasswordDialog( kind, realm, repoURL, fApplicationInteractor );
                break;
            default:
                break;
        }

        // A username request never prompts. It answers with an empty user name and does not allow
        // storage.
        if ( query == null && kind.equals( ISVNAuthenticationManager.USERNAME ) )
        {
            return SVNUserNameAuthentication.newInstance( "", false, repoURL, false );
        }
        // Kinds other than SSH, password and username get no credentials from this provider.
        if ( query == null )
        {
            return null;
        }
        // Input is gathered before the authentication is read from the query.
        query.getUserInputs();

        return query.getAuthentication();
    }

    /**
     * This specific authentication provider does not accept server SSL
     * certificates on its own; certificate trust is left to the platform's
     * default trust validation.
     */
    @Override
    public int acceptServerAuthentication( final SVNURL url, final String realm,
            final Object certificate, final boolean resultMayBeStored )
    {
        // Every server certificate is rejected here, whatever resultMayBeStored says.
        return ISVNAuthenticationProvider.REJECTED;
    }

}

package com.mathworks.cmlink.implementations.svnkitintegration.connection.auth;

import com.mathworks.cmlink.util.logging.CmLinkLoggerContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.auth.BasicAuthenticationManager;
import org.tmatesoft.svn.core.auth.ISVNAuthenticationManager;
import org.tmatesoft.svn.core.auth.SVNAuthentication;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

/**
 * Manager and generator object for {@link SVNAuthentication} collections.  This
 * class is thread-safe.
 */
public class AuthListManager
{
    /**
     * Copy-on-write lets adds, clears and the iteration in addAll, copy construction and toArray
     * run concurrently without locking; each iteration sees a fixed snapshot.
     */
    private final Collection<SVNAuthentication> fAuthentications = new CopyOnWriteArrayList<SVNAuthentication>();

    /**
     * Returns a copy of the Collection of SVNAuthentications.
     * Changes to the returned collection do not affect this manager.
     * @return A collection of authentication objects.
     */
    public final Collection<SVNAuthentication> getAuthenticators()
    {
        // A copy is returned so callers cannot change the stored list.
        return new ArrayList<SVNAuthentication>( fAuthentications );
    }

    /**
     * Adds an {@link SVNAuthentication} to the list of credentials that these
     * operations should check when attempting to connect to a repository.
     * @param authentication Authorisation object for accessing the
     * repository in some future operation.
     */
    public void addAuthenticator( final SVNAuthentication authentication )
    {
        fAuthentications.add(authentication);
    }

    /**
     * Removes all authentications from the list.
     */
    public void clearAll()
    {
        fAuthentications.clear();
    }

    /**
     * Construct an authentication manager object without any credentials.
     * @return An authenticator holding no authentications.
     */
    public ISVNAuthenticationManager generate()
    {
        // The stored authentications are never included here; the array is always empty.
        return new BasicAuthenticationManager(new SVNAuthentication[0]);
    }

    /**
     * Converts an SVNAuthentication collection to an array.
     * @see AuthListManager#generate(String, String, SVNURL, boolean)
     * This is the collection type used to aggregate authentications.
     * @return The authentications as an array.
     */
    private static SVNAuthentication[] convert(final Collection<SVNAuthentication> collection)
    {
        // The array is sized to the collection, so toArray fills it in place.
        return collection.toArray(new SVNAuthentication[collection.size()]);
    }

    /**
     * Generate an SVN Authentication Manager holding the stored authentications,
     * optionally preceded by the first matching default cached authentication.
     * @param kind Kind of authentication
     * @param realm Context of the authentication
     * @param repoUrl The URL of the repository
     * @param useMatching Whether to also look up the default cached authentication
     * @return The authentication manager, holding only the stored authentications if the lookup failed.
     */
    public ISVNAuthenticationManager generate( final String kind,
                                                  final String realm,
                                                  final SVNURL repoUrl,
                                                  final boolean useMatching )
    {
        try
        {
            // The cached default goes in first so it comes ahead of the stored authentications in
            // the manager's list.
            final Collection<SVNAuthentication> authenticationCollection = new ArrayList<SVNAuthentication>();
            if( useMatching )
            {
                authenticationCollection.add( SVNWCUtil.createDefaultAuthenticationManager().getFirstAuthentication( kind, realm, repoUrl ) );
            }
            // The stored authentications come from one snapshot, even if another thread is adding
            // or clearing.
            authenticationCollection.addAll( fAuthentications );
            return new BasicAuthenticationManager( convert(authenticationCollection) );
        }
        catch( final SVNException e )
        {
            // A failed lookup is only logged. The caller still gets a manager holding the stored
            // authentications.
            CmLinkLoggerContainer.getLogger().logException(e,Thread.currentThread().getStackTrace()[0]);
        }
        return new BasicAuthenticationManager( convert(fAuthentications) );
    }
}

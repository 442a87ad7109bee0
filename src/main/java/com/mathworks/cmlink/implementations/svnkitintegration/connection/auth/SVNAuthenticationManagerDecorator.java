/*
 * Wraps an SVNKit authentication manager and forwards every call to whichever delegate is current,
 * so a subclass can replace that delegate between calls with setDelegate. The interactive manager
 * in this package swaps in a freshly generated delegate at the start of each
 * getFirstAuthentication. The getNextAuthentication and acknowledgeAuthentication calls that
 * follow then reach that same delegate. No method adds behaviour of its own.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.connection.auth;

import javax.net.ssl.TrustManager;

import org.tmatesoft.svn.core.SVNErrorMessage;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.auth.ISVNAuthenticationManager;
import org.tmatesoft.svn.core.auth.ISVNAuthenticationProvider;
import org.tmatesoft.svn.core.auth.ISVNProxyManager;
import org.tmatesoft.svn.core.auth.SVNAuthentication;
import org.tmatesoft.svn.core.io.SVNRepository;

/**
 * Decorator class for {@link ISVNAuthenticationManager} which allows the
 * SVNAuthenticationManager which is being decorated to change.
 */
public class SVNAuthenticationManagerDecorator implements ISVNAuthenticationManager
{

    /**
     * Volatile so that a delegate swapped in on one thread is seen by calls on any other thread.
     * It must be non-null before any forwarding method runs, since each one dereferences it.
     */
    private volatile ISVNAuthenticationManager fDelegate;

    public SVNAuthenticationManagerDecorator( final ISVNAuthenticationManager delegate )
    {
        fDelegate = delegate;
    }

    /**
     * Replaces the target of all later calls. State held by the old delegate stays with it, such
     * as an authentication provider set earlier or the position reached through
     * getFirstAuthentication and getNextAuthentication.
     */
    protected void setDelegate( final ISVNAuthenticationManager delegate )
    {
        fDelegate = delegate;
    }

    @Override
    public void setAuthenticationProvider( final ISVNAuthenticationProvider authenticationProvider )
    {
        fDelegate.setAuthenticationProvider( authenticationProvider );
    }

    @Override
    public ISVNProxyManager getProxyManager( final SVNURL url ) throws SVNException
    {
        return fDelegate.getProxyManager( url );
    }

    @Override
    public TrustManager getTrustManager( final SVNURL url ) throws SVNException
    {
        return fDelegate.getTrustManager( url );
    }

    @Override
    public SVNAuthentication getFirstAuthentication( final String kind, final String realm, final SVNURL url ) throws SVNException
    {
        return fDelegate.getFirstAuthentication( kind, realm, url );
    }

    @Override
    public SVNAuthentication getNextAuthentication( final String kind, final String realm, final SVNURL url ) throws SVNException
    {
        // Iterates the current delegate's list, so it continues from the last
        // getFirstAuthentication only if setDelegate was not called in between.
        return fDelegate.getNextAuthentication( kind, realm, url );
    }

    @Override
    public void acknowledgeAuthentication( final boolean accepted, final String kind, final String realm, final SVNErrorMessage errorMessage, final SVNAuthentication authentication ) throws SVNException
    {
        fDelegate.acknowledgeAuthentication( accepted, kind, realm, errorMessage, authentication );
    }

    @Override
    public void acknowledgeTrustManager( final TrustManager manager )
    {
        fDelegate.acknowledgeTrustManager( manager );
    }

    @Override
    public boolean isAuthenticationForced()
    {
        return fDelegate.isAuthenticationForced();
    }

    @Override
    public int getReadTimeout( final SVNRepository repository )
    {
        return fDelegate.getReadTimeout( repository );
    }

    @Override
    public int getConnectTimeout( final SVNRepository repository )
    {
        return fDelegate.getConnectTimeout( repository );
    }

}

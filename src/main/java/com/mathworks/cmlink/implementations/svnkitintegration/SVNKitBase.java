package com.mathworks.cmlink.implementations.svnkitintegration;

import com.mathworks.cmlink.api.CMInteractor;
import com.mathworks.cmlink.api.InteractorSupportedFeature;
import com.mathworks.cmlink.api.ProgressIndicator;
import com.mathworks.cmlink.api.TerminationListener;
import com.mathworks.cmlink.api.Terminator;
import com.mathworks.cmlink.implementations.svnkitintegration.resources.SVNKitResources;

import org.tmatesoft.svn.core.internal.io.dav.DAVRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.svn.SVNRepositoryFactoryImpl;

abstract public class SVNKitBase implements CMInteractor
{
    /**
     * volatile so that an indicator registered on one thread is seen by operations running on
     * another.
     */
    private volatile ProgressIndicator fProgressIndicator;
    private final TerminationListener fTerminationListener;
    private Terminator fTerminator;

    public SVNKitBase()
    {
        SVNRepositoryFactoryImpl.setup();
        DAVRepositoryFactory.setup();
        FSRepositoryFactory.setup();
        fTerminationListener = new TerminationListener()
        {
            public void terminate()
            {
                handleTermination();
            }
        };
        fProgressIndicator = new NullProgressIndicator();
    }

    public boolean isFeatureSupported(InteractorSupportedFeature feature)
    {
        // No interactor feature is reported as supported; a subclass must override this to
        // advertise any.
        return false;
    }

    public void setTerminator(Terminator terminator)
    {
        fTerminator = terminator;
        // The same listener instance is subscribed on each call; a null terminator fails here with
        // NullPointerException.
        fTerminator.subscribe(fTerminationListener);
    }

    abstract protected void handleTermination();

    public void registerProgressIndicator(ProgressIndicator progressIndicator)
    {
        fProgressIndicator = progressIndicator;
    }

    protected ProgressIndicator getProgressIndicator()
    {
        return fProgressIndicator;
    }

    public boolean isReady()
    {
        return true;
    }

    public String getVersion()
    {
        // Reports the bundled SVNKit library version, whereas getSystemVersion gives a fixed
        // Subversion version string.
        return org.tmatesoft.svn.util.Version.getShortVersionString();
    }

    public String getSystemName()
    {
        return SVNKitResources.getString("name.long");
    }

    public String getShortSystemName()
    {
        return "SVN";
    }

    public String getSystemVersion()
    {
        return "1.9";
    }

    private static class NullProgressIndicator implements ProgressIndicator
    {
        public void setProgress(double d)
        {
        }

        public void setCurrentMessage(String s)
        {
        }
    }
}

/*
 * Builds SVN adapters and repositories by taking the ones an SVNKitAdapterFactory produces and
 * wrapping them in connecting, built-in and, for repositories, tidying-up layers that route
 * progress, status and cancellation to the application's interactor. SVNKit system properties are
 * set JVM-wide when the class is initialized.
 */
package com.mathworks.cmlink.implementations.svnkitintegration;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.svncore.resources.SVNResources;
import com.mathworks.cmlink.implementations.svnkitintegration.connection.ConnectingSVNKitAdapter;
import com.mathworks.cmlink.implementations.svnkitintegration.connection.ConnectingSVNKitRepository;
import com.mathworks.cmlink.util.decoration.TidyingUpCMRepository;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;
import com.mathworks.cmlink.util.internalapi.InternalCMRepository;

import java.io.File;

/**
 * A wrapper for the SVNKit library's implementation of the InternalCMAdapterFactory. This factory also sets the
 * SVNKit http auth methods, the NTLM implementation and the double lock setting.
 */
public class BuiltInSVNAdapterFactory implements InternalCMAdapterFactory
{
    /**
     * Runs once at class initialization, before any instance's fSVNKitAdapterFactory is created,
     * and the properties apply to every SVNKit use in the JVM.
     */
    static
    {
        System.setProperty("svnkit.http.methods", "Basic,Digest,NTLM,Negotiate");

        System.setProperty("svnkit.http.ntlm", "jna");

        System.setProperty("svnkit.useDoubleLock", "false");
    }

    public static final String SVN = "SVN";
    /**
     * Each factory instance owns its own SVNKitAdapterFactory, built with a new SVNKitCanceller.
     */
    private final SVNKitAdapterFactory fSVNKitAdapterFactory = new SVNKitAdapterFactory(new SVNKitCanceller());

    public String getID()
    {
        // Uses the runtime class, so a subclass reports its own name as its ID.
        return this.getClass().getName();
    }

    public boolean isDirSandboxForThisAdapter(final File dir)
    {
        return fSVNKitAdapterFactory.isDirSandboxForThisAdapter(dir);
    }

    public InternalCMRepository getRepository(final ApplicationInteractor interactor)
    {
        // The cast requires the wrapped factory to return an SVNKitRepository, or a
        // ClassCastException follows; the layers from the inside out are SVNKit repository,
        // connecting, built-in, tidying-up.
        return new TidyingUpCMRepository(new BuiltInSVNRepository(new ConnectingSVNKitRepository((SVNKitRepository) fSVNKitAdapterFactory.getRepository(), interactor), interactor));
    }

    public String getName()
    {
        return fSVNKitAdapterFactory.getName();
    }

    public InternalCMAdapter getAdapterForThisSandboxDir(final File sandboxRoot, final ApplicationInteractor interactor) throws ConfigurationManagementException
    {
        // The same cast requirement holds for the adapter; the BuiltInSVNAdapter constructor then
        // hooks up the interactor's terminator, progress and status.
        final ConnectingSVNKitAdapter kitAdapter = new ConnectingSVNKitAdapter((SVNKitAdapter) fSVNKitAdapterFactory.getAdapterForThisSandboxDir(sandboxRoot), interactor);
        return new BuiltInSVNAdapter(kitAdapter, sandboxRoot, interactor);
    }


    public String getDescription()
    {
        return SVNResources.getString("svn.svnkit.description");
    }
}

package com.mathworks.cmlink.implementations.svnkitintegration;

import com.mathworks.cmlink.api.CMAdapter;
import com.mathworks.cmlink.api.CMAdapterFactory;
import com.mathworks.cmlink.api.CMRepository;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.svncore.SVNCoreAdapterFactoryDecorator;
import com.mathworks.cmlink.implementations.svnkitintegration.logging.SVNKitLogFactory;
import com.mathworks.cmlink.implementations.svnkitintegration.resources.SVNKitResources;

import java.io.File;
import java.util.Arrays;

import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.internal.io.svn.SVNRepositoryFactoryImpl;
import org.tmatesoft.svn.core.internal.wc.admin.SVNAdminAreaFactory;
import org.tmatesoft.svn.core.wc.SVNStatus;
import org.tmatesoft.svn.core.wc.SVNStatusClient;
import org.tmatesoft.svn.util.SVNDebugLog;

public class SVNKitAdapterFactory implements CMAdapterFactory
{
    private final Cancellable fCancellable;
    private final ClientManagerContainer fClientManager;
    /**
     * Set only after the debug log and upgrade policy are in place; volatile so other threads see
     * the flag once it is set.
     */
    private static volatile boolean sSetup = false;

    static
    {
        configureSVNKit();
    }

    /**
     * Passes a null authentication directory on to the client manager container.
     */
    public SVNKitAdapterFactory(Cancellable cancellable)
    {
        this(null, cancellable);
    }

    /**
     * Supplies a new SVNKitCanceller, so a factory built this way has its own cancellation flag,
     * shared by every adapter and repository it creates.
     */
    public SVNKitAdapterFactory(File authenticationDirectory)
    {
        this(authenticationDirectory, new SVNKitCanceller());
    }

    private SVNKitAdapterFactory(File authenticationDirectory, Cancellable cancellable)
    {
        fClientManager = new ClientManagerContainer(authenticationDirectory, cancellable);
        fCancellable = cancellable;
    }

    @Override
    public boolean isDirSandboxForThisAdapter(File oneDirOfSandbox)
    {
        // The folder-hierarchy test runs first, and because of the short-circuit the status query
        // is only made when it passes.
        return SVNCoreAdapterFactoryDecorator.isInSVNFoderHierarchy(oneDirOfSandbox) && isFolderUnderSVN(oneDirOfSandbox);
    }

    private boolean isFolderUnderSVN(File oneDirOfSandbox)
    {
        try
        {
            SVNStatusClient statusClient = fClientManager.get().getStatusClient();
            statusClient.setFilesProvider(null);
            // The false argument requests local status only, so no repository connection is made;
            // an SVNException here is caught below and also gives false.
            SVNStatus status = statusClient.doStatus(oneDirOfSandbox, false);
            return status.isVersioned();
        }
        catch (SVNException e)
        {
            // ignore, treated as not under SVN
        }
        return false;
    }

    @Override
    public CMAdapter getAdapterForThisSandboxDir(File oneDirOfSandbox) throws ConfigurationManagementException
    {
        configureSVNKit();
        CMAdapter adapter = new SVNKitAdapter(fClientManager, fCancellable, oneDirOfSandbox);
        // The result is discarded; the call exercises the new adapter once on its own folder, so a
        // ConfigurationManagementException surfaces here instead of after the adapter is returned.
        adapter.isCheckedOut(Arrays.asList(oneDirOfSandbox));
        return adapter;
    }

    @Override
    public CMRepository getRepository()
    {
        configureSVNKit();
        return new SVNKitRepository(fClientManager, fCancellable);
    }

    public ClientManagerContainer getClientManager()
    {
        return fClientManager;
    }

    public double getAPIVersion()
    {
        return 1.0;
    }

    @Override
    public String getName()
    {
        return SVNKitResources.getString("name.long");
    }

    private static void configureSVNKit()
    {
        if (sSetup) { return; }

        SVNDebugLog.setDefaultLog(SVNKitLogFactory.produceDebugLog());
        setWorkingCopyUpgradePolicy();
        sSetup = true;
    }

    private static void setWorkingCopyUpgradePolicy()
    {
        // Disables working copy upgrade
        SVNAdminAreaFactory.setUpgradeEnabled(false);
        SVNAdminAreaFactory.setSelector(new NoUpgradeSVNAdminFactorySelector());

        // Register the repository access factories
        SVNRepositoryFactoryImpl.setup();
        FSRepositoryFactory.setup();
    }
}

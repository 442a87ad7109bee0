/*
 * Exposes an internal repository through the R2016b CMRepository interface and adds the
 * Prioritized and WithID roles. Connection and naming come from the interactor superclass. Sandbox
 * retrieval, path browsing, folder conversion and repository feature checks go straight to the
 * delegate.
 */
package com.mathworks.cmlink.util.adapter.wrappers.r16b.conversion;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.RepositorySupportedFeature;
import com.mathworks.cmlink.api.version.r16b.CMRepository;
import com.mathworks.cmlink.util.internalapi.InternalCMRepository;
import com.mathworks.cmlink.util.internalapi.Prioritized;
import com.mathworks.cmlink.util.internalapi.WithID;

import java.awt.Frame;
import java.io.File;

public class CMRepository16bWrap extends CMInteractor16bWrap implements CMRepository, Prioritized, WithID
{
    /**
     * The same object given to the superclass, kept with its repository type for the
     * repository-only calls.
     */
    private final InternalCMRepository fDelegateCMRepository;

    public CMRepository16bWrap(InternalCMRepository internalCMRepository)
    {
        super(internalCMRepository);
        fDelegateCMRepository = internalCMRepository;
    }

    @Override
    public boolean isPrimary()
    {
        // Always false, so a repository reached through this wrapper never claims primary status.
        return false;
    }

    @Override
    public String getID()
    {
        // Puts the runtime class name in front of the delegate's ID. A delegate ID "abc" becomes
        // "com.mathworks.cmlink.util.adapter.wrappers.r16b.conversion.CMRepository16bWrap:abc",
        // which differs from the unwrapped repository's own ID. A subclass would show its own name
        // instead.
        return getClass().getName() + ":" + fDelegateCMRepository.getID();
    }

    @Override
    public void retrieveSandboxFromRepository(String repositoryLocation, File localRootFolder) throws ConfigurationManagementException
    {
        fDelegateCMRepository.retrieveSandboxFromRepository(repositoryLocation, localRootFolder);
    }

    @Override
    public String browseForRepositoryPath(String repoBrowseDefaultPath, Frame parent) throws ConfigurationManagementException
    {
        return fDelegateCMRepository.browseForRepositoryPath(repoBrowseDefaultPath, parent);
    }

    @Override
    public void convertFolderToSandbox(File localRootFolder) throws ConfigurationManagementException
    {
        fDelegateCMRepository.convertFolderToSandbox(localRootFolder);
    }

    @Override
    public boolean isFeatureSupported(RepositorySupportedFeature feature)
    {
        // An overload for repository features; interactor features still go through the superclass
        // method.
        return fDelegateCMRepository.isFeatureSupported(feature);
    }
}

/*
 * Presents an InternalCMRepository through the r14a CMRepository interface. Interactor calls are
 * handled by the superclass, and checkout, browsing, folder conversion and the repository feature
 * queries are forwarded. It also implements Prioritized and WithID, giving it a never-primary
 * status and an ID derived from its delegate.
 */
package com.mathworks.cmlink.util.adapter.wrappers.r14a.conversion;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.RepositorySupportedFeature;
import com.mathworks.cmlink.api.version.r14a.CMRepository;
import com.mathworks.cmlink.util.internalapi.InternalCMRepository;
import com.mathworks.cmlink.util.internalapi.Prioritized;
import com.mathworks.cmlink.util.internalapi.WithID;

import java.awt.Frame;
import java.io.File;

public class CMRepository14aWrap extends CMInteractor14aWrap implements CMRepository, Prioritized, WithID {
    private final InternalCMRepository fDelegateCMRepository;

    public CMRepository14aWrap(InternalCMRepository delegateCMRepository) {
        super(delegateCMRepository);
        fDelegateCMRepository = delegateCMRepository;
    }

    @Override
    public String getID() {
        // The runtime class name, a colon, then the delegate's ID. This keeps the wrapper's ID
        // apart from the delegate's own ID, and a subclass would get its own class name in the
        // prefix.
        return this.getClass().getName() + ':' + fDelegateCMRepository.getID();
    }

    @Override
    public boolean isPrimary() {
        // Fixed at false, whatever the delegate is.
        return false;
    }

    @Override
    public void retrieveSandboxFromRepository(String repoPath, File sandboxDir) throws ConfigurationManagementException {
        fDelegateCMRepository.retrieveSandboxFromRepository(repoPath, sandboxDir);
    }

    @Override
    public String browseForRepositoryPath(String oldRepositoryPath, Frame suggestedParent) throws ConfigurationManagementException {
        return fDelegateCMRepository.browseForRepositoryPath(oldRepositoryPath, suggestedParent);
    }

    @Override
    public void convertFolderToSandbox(File folder) throws ConfigurationManagementException {
        fDelegateCMRepository.convertFolderToSandbox(folder);
    }

    @Override
    public boolean isFeatureSupported(RepositorySupportedFeature feature) {
        // Unlike the adapter wrapper's TAG filter, repository features pass through unfiltered.
        return fDelegateCMRepository.isFeatureSupported(feature);
    }
}

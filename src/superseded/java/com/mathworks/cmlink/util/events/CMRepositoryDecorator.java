/*
 * Extends the interactor decorator with forwarding for the repository-only calls, and offers ways
 * to reach the innermost non-decorator repository beneath a stack of these decorators. Interactor
 * calls go through the superclass field and repository calls through fDelegate; both hold the
 * constructor's argument.
 */
package com.mathworks.cmlink.util.events;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.RepositorySupportedFeature;
import com.mathworks.cmlink.util.adapter.internal.api.InternalCMRepository;

import java.awt.Frame;
import java.io.File;

public class CMRepositoryDecorator extends CMInteractorDecorator implements InternalCMRepository {

    protected final InternalCMRepository fDelegate;
    
    public CMRepositoryDecorator(InternalCMRepository delegate) {
        super(delegate);
        fDelegate = delegate;
    }

    @Override
    public void retrieveSandboxFromRepository(String repositoryLocationSpecifier, File sandBoxDir) throws ConfigurationManagementException {
        fDelegate.retrieveSandboxFromRepository(repositoryLocationSpecifier, sandBoxDir);
    }

    @Override
    public String browseForRepositoryPath(String initialPath, Frame parentFrame) throws ConfigurationManagementException {
        return fDelegate.browseForRepositoryPath(initialPath, parentFrame);
    }

    @Override
    public void convertFolderToSandbox(File sandboxDir) throws ConfigurationManagementException {
        fDelegate.convertFolderToSandbox(sandboxDir);
    }

    @Override
    public boolean isFeatureSupported(RepositorySupportedFeature feature) {
        return fDelegate.isFeatureSupported(feature);
    }
    
    public InternalCMRepository getCoreDelegate() {
        InternalCMRepository coreDelegate = this;
        // Walks down while each delegate is still a CMRepositoryDecorator; for example, D1
        // wrapping D2 wrapping plain repository R returns R on the second pass. A null delegate
        // also ends the walk and is returned.
        while (true) {
            InternalCMRepository delegate = ((CMRepositoryDecorator)coreDelegate).fDelegate;
            if (delegate instanceof CMRepositoryDecorator == false) {
                return delegate;
            }
            coreDelegate = ((CMRepositoryDecorator)coreDelegate).fDelegate;
        }
    }

    /**
     * Non-decorators are returned as they are, so passing a bare repository R returns R.
     */
    public static InternalCMRepository stripDecorators(InternalCMRepository cmRepository) {
        if (cmRepository instanceof CMRepositoryDecorator) {
            return ((CMRepositoryDecorator)cmRepository).getCoreDelegate();
        }
        return cmRepository;
    }

}

/*
 * Adds the repository operations to the interactor forwarding, using the same reflective calls on
 * the same object. The methods differ mainly in how they treat failures: a missing conversion
 * method is ignored, retrieval wraps every failure in ConfigurationManagementException, browsing
 * passes failures on, and the feature query answers false.
 */
package com.mathworks.cmlink.util.adapter.wrappers;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.RepositorySupportedFeature;
import com.mathworks.cmlink.util.adapter.internal.api.InternalCMRepository;

import java.awt.Frame;
import java.io.File;

public class CMRepositoryWrapper extends CMInteractorWrapper implements InternalCMRepository {

    private final Object fCMRepository;
    private final CMAdapterCaller fCaller = new CMAdapterCaller();

    public CMRepositoryWrapper(final Object aCMRepository) {

        super(aCMRepository);

        fCMRepository = aCMRepository;
    }

    /**
     * A delegate lacking this method leaves the folder unconverted without an error; a delegate
     * that throws still propagates its failure.
     */
    @Override
    public void convertFolderToSandbox(final File aRoot) throws ConfigurationManagementException {

        fCaller.runOnDelegate(
            new DefaultMethodInvocation() {
                public Object call() {

                    return null;
                }
            },
            fCMRepository,
            aRoot
        );
    }

    public void retrieveSandboxFromRepository(final String aRepositoryID, final File aToSandboxRoot)
        throws ConfigurationManagementException {

        // Catching Exception also converts the RuntimeException for a missing method into a
        // ConfigurationManagementException; the delegate's own ConfigurationManagementException is
        // wrapped a second time.
        try {
            fCaller.runOnDelegate(fCMRepository, aRepositoryID, aToSandboxRoot);
        } catch (final Exception e) {
            throw new ConfigurationManagementException(e);
        }
    }

    public String browseForRepositoryPath(final String aRepositoryLocationHint,
                                          final Frame aParent) throws ConfigurationManagementException {

        return (String) fCaller.callOnDelegate(fCMRepository, aRepositoryLocationHint, aParent);
    }

    public boolean isFeatureSupported(final RepositorySupportedFeature aFeature) {

        try {
            return (Boolean) fCaller.callOnDelegate(fCMRepository, aFeature);
        } catch (final ConfigurationManagementException e) {
            return false;
        }
    }
}

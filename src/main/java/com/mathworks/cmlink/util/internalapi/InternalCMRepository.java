package com.mathworks.cmlink.util.internalapi;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.RepositorySupportedFeature;

import java.awt.Window;
import java.io.File;

/**
 * Interface to the repository of the configuration management system.
 */
public interface InternalCMRepository extends InternalCMInteractor, Prioritized, WithID {


    /**
     * Given a repository path and a project directory, retrieve a sandbox into that directory.
     */
    public void retrieveSandboxFromRepository(String repositoryPath, File _newProjectDir)
            throws ConfigurationManagementException;

    /**
     * Get repository path string from user.
     */
    public String browseForRepositoryPath(String _currentPath, Window _parent)
            throws ConfigurationManagementException;

    /**
     * Browse for a sandbox mapping from repository to local working sandbox
     */
    public SandboxMapping browseForSandboxMapping(String _currentPath, File _sandboxPath,
                                                  Window _parent)
            throws ConfigurationManagementException;

    /**
     * Convert the selected folder to a sandbox.
     */
    public void convertFolderToSandbox(File _converterProjectDir)
            throws ConfigurationManagementException;

    /**
     * This overloads the inherited isFeatureSupported(InteractorSupportedFeature), and the
     * argument's static type picks the overload at compile time. RepositorySupportedFeature,
     * InteractorSupportedFeature and InternalRepositorySupportedFeature, which goes through
     * isInternalFeatureSupported, are therefore three separate checks.
     */
    public boolean isFeatureSupported(RepositorySupportedFeature _feature);

    /**
     * Given an internal repository supported feature, is it supported by the current subclass of internal interactor?
     * @param _feature an InternalRepositorySupportedFeature passed in
     * @return true if feature supported, false otherwise
     */
    public boolean isInternalFeatureSupported(InternalRepositorySupportedFeature _feature);
}

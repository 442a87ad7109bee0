/*
 * Extends CMInteractor with repository-level work: retrieving a repository path into a sandbox
 * directory, browsing for a path under a parent Frame, and converting a folder into a sandbox.
 */
package com.mathworks.cmlink.api.version.r16b;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.RepositorySupportedFeature;

import java.awt.Frame;
import java.io.File;

public interface CMRepository extends CMInteractor {
    void retrieveSandboxFromRepository(String repositoryPath, File sandboxDirectory) throws ConfigurationManagementException;

    String browseForRepositoryPath(String startPath, Frame parent) throws ConfigurationManagementException;

    void convertFolderToSandbox(File directory) throws ConfigurationManagementException;

    /**
     * Another overload, chosen when the argument is a RepositorySupportedFeature.
     */
    boolean isFeatureSupported(RepositorySupportedFeature feature);
}

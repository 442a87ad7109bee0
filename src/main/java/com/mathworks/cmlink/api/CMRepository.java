/*
 * Adds repository-side work to CMInteractor: retrieving a sandbox from a repository path, browsing
 * for a path under a parent frame, and a second feature-query overload.
 */
package com.mathworks.cmlink.api;

import java.awt.Frame;
import java.io.File;

public interface CMRepository extends CMInteractor {
    void retrieveSandboxFromRepository(String repositoryPath, File sandboxDirectory) throws ConfigurationManagementException;

    String browseForRepositoryPath(String startPath, Frame parent) throws ConfigurationManagementException;

    boolean isFeatureSupported(RepositorySupportedFeature feature);
}

/*
 * Declares how a backend is detected for a sandbox directory and yields its adapter, repository,
 * API version and name.
 */
package com.mathworks.cmlink.api;

import java.io.File;

public interface CMAdapterFactory {
    boolean isDirSandboxForThisAdapter(File directory);

    CMAdapter getAdapterForThisSandboxDir(File directory) throws ConfigurationManagementException;

    CMRepository getRepository();

    double getAPIVersion();

    String getName();
}

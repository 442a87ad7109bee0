/*
 * Recognizes sandbox directories for its adapter, builds a CMAdapter for such a directory or a
 * CMRepository, each from an ApplicationInteractor, and supplies a name and description.
 */
package com.mathworks.cmlink.api.version.r16b;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;

import java.io.File;

public interface CMAdapterFactory {
    boolean isDirSandboxForThisAdapter(File directory);

    CMAdapter getAdapterForThisSandboxDir(File directory, ApplicationInteractor interactor) throws ConfigurationManagementException;

    CMRepository getRepository(ApplicationInteractor interactor);

    String getName();

    String getDescription();
}

/*
 * Creates a Git repository in the chosen empty folder by calling GitRepository.createRepository
 * with the flag true, then reports the folder's absolute path as the new location.
 */
package com.mathworks.cmlink.creation.implementations.file;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.git.GitRepository;

import java.io.File;

public class GitFileRepositoryLocationCreator extends BrowseToFileBasedRepositoryCreator {

    public GitFileRepositoryLocationCreator(ApplicationInteractor applicationInteractor) {
        super(applicationInteractor);
    }

    @Override
    protected String createRepository(File file) throws ConfigurationManagementException {
        GitRepository.createRepository(file, true);
        return file.getAbsolutePath();
    }
}

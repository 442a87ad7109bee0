/*
 * Folder-chooser step that initializes a new Git repository in the directory the user picks and
 * then reports that directory's absolute path. RepositoryDirectoryAcquirer drives the dialog and
 * calls these two hooks.
 */
package com.mathworks.cmlink.implementations.git.ui.repository;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.git.GitRepository;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.cmlink.util.path.RepositoryPathModel;
import com.mathworks.cmlink.util.ui.repository.RepositoryDirectoryAcquirer;

import java.awt.Component;
import java.io.File;

public class GitRepositoryCreator extends RepositoryDirectoryAcquirer {
    public GitRepositoryCreator(final Component parent, final RepositoryPathModel pathModel) {
        super(parent, pathModel);
    }

    @Override
    protected String getTitle() {
        return GitResources.getString("ui.repository.createInFolder");
    }

    @Override
    protected String convertSelectionToPath(final File selectedDirectory) throws ConfigurationManagementException {
        // The repository is created before the path is returned, so if creation throws
        // ConfigurationManagementException, no path is produced.
        GitRepository.createRepository(selectedDirectory, true);
        return selectedDirectory.getAbsolutePath();
    }
}

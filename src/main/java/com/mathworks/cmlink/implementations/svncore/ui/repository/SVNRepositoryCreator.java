/*
 * Lets the user pick a local folder and create a new SVN repository in it, returning the
 * repository's path for the shared path model. The folder must exist and be empty; otherwise an
 * SVNException built from a resource key is thrown before the repository is touched.
 */
package com.mathworks.cmlink.implementations.svncore.ui.repository;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.svncore.SVNCoreRepository;
import com.mathworks.cmlink.implementations.svncore.SVNException;
import com.mathworks.cmlink.implementations.svncore.resources.SVNResources;
import com.mathworks.cmlink.util.path.RepositoryPathModel;
import com.mathworks.cmlink.util.ui.repository.RepositoryDirectoryAcquirer;

import java.awt.Component;
import java.io.File;

public class SVNRepositoryCreator extends RepositoryDirectoryAcquirer
{
    private final SVNCoreRepository fRepository;

    public SVNRepositoryCreator(Component parentComponent,
                                SVNCoreRepository fRepository,
                                RepositoryPathModel pathModelToUpdate)
    {
        super(parentComponent, pathModelToUpdate);
        this.fRepository = fRepository;
    }

    protected String getTitle()
    {
        return SVNResources.getString("ui.repoBrowser.chooseFolderForNewRepository");
    }

    /**
     * Checks run in order: existence first, then emptiness, and only then is anything created.
     */
    protected String convertSelectionToPath(File selectedDir)
        throws ConfigurationManagementException
    {
        if (!selectedDir.exists())
        {
            throw new SVNException("svn.repository.create.folderDoesNotExist",
                                   selectedDir.getAbsolutePath());
        }

        // Any entry, including hidden files, makes the folder count as non-empty.
        final String[] contents = selectedDir.list();
        if (contents.length != 0)
        {
            throw new SVNException("svn.repository.create.exists");
        }

        // Returns whatever path the repository reports for the new repository.
        return fRepository.createRepository(selectedDir);
    }
}

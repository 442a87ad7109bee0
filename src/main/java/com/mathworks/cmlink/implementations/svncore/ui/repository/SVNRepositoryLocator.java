/*
 * Lets the user pick an existing local repository folder and turns it into a file URL for the path
 * model, without checking that it holds a repository.
 */
package com.mathworks.cmlink.implementations.svncore.ui.repository;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.svncore.resources.SVNResources;
import com.mathworks.cmlink.implementations.svncore.ui.pathspecification.FileToURLConverter;
import com.mathworks.cmlink.util.path.RepositoryPathModel;
import com.mathworks.cmlink.util.ui.repository.RepositoryDirectoryAcquirer;

import java.awt.Component;
import java.io.File;

public class SVNRepositoryLocator extends RepositoryDirectoryAcquirer
{
    public SVNRepositoryLocator(Component parentComponent,
                                RepositoryPathModel pathModelToUpdate)
    {
        super(parentComponent, pathModelToUpdate);
    }

    protected String convertSelectionToPath(File selectedDir)
        throws ConfigurationManagementException
    {
        return FileToURLConverter.toURL(selectedDir.getAbsolutePath());
    }

    protected String getTitle()
    {
        // The same resource title is used by FileToURLWidget's chooser.
        return SVNResources.getString("ui.repoBrowser.selectRepositoryFolder");
    }
}

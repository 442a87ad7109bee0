/*
 * Supplies the SVN-specific pieces of a generic repository path selector dialog, all sharing one
 * SVNCoreRepository. It hands out a path validator, a tree browser, a repository-creation action
 * and a folder-browse action, and otherwise returns resource strings for labels and advice. After
 * the user confirms a path, finalSelectedPathHook shows a warning for any path that uses the file
 * protocol.
 */
package com.mathworks.cmlink.implementations.svncore.ui;

import com.mathworks.cmlink.implementations.svncore.SVNCoreRepository;
import com.mathworks.cmlink.implementations.svncore.resources.SVNResources;
import com.mathworks.cmlink.implementations.svncore.ui.repository.SVNCoreRepositoryBrowser;
import com.mathworks.cmlink.implementations.svncore.ui.repository.SVNRepositoryCreator;
import com.mathworks.cmlink.implementations.svncore.ui.repository.SVNRepositoryLocator;
import com.mathworks.cmlink.implementations.svncore.ui.validation.SVNCorePathValidator;
import com.mathworks.cmlink.util.path.PathValidator;
import com.mathworks.cmlink.util.path.RepositoryPathModel;
import com.mathworks.cmlink.util.ui.Widget;
import com.mathworks.cmlink.util.ui.path.RepositoryPathSelectorCustomization;
import com.mathworks.toolbox.shared.computils.dialogs.WarningDialog;

import java.awt.Component;

public class SVNCorePathSelectorCustomization
    implements RepositoryPathSelectorCustomization
{
    /**
     * Shared by the validator, the browser and the creator built here, and asked whether
     * repository creation is supported.
     */
    private final SVNCoreRepository fRepository;

    public SVNCorePathSelectorCustomization(SVNCoreRepository svnCoreRepository)
    {
        fRepository = svnCoreRepository;
    }

    public PathValidator createPathValidator()
    {
        return new SVNCorePathValidator(fRepository);
    }

    public Widget createRepositoryView(
        RepositoryPathModel pathModel, RepositoryPathModel targetRepositoryPath)
    {
        return new SVNCoreRepositoryBrowser(pathModel, targetRepositoryPath, fRepository);
    }

    public void createRepository(RepositoryPathModel pathModel, Component parentComponent)
    {
        // Each call builds a fresh creator; selectRepository lets the user pick a folder, creates
        // a repository there and writes the resulting URL into pathModel.
        new SVNRepositoryCreator(parentComponent, fRepository, pathModel).selectRepository();
    }

    public String getRepositoryCreationLabel()
    {
        return SVNResources.getString("ui.repoBrowser.createRepository");
    }

    public void browseForRepository(RepositoryPathModel pathModel, Component parentComponent)
    {
        // Unlike creation, locating only turns a chosen existing folder into a file URL and needs
        // no repository object.
        new SVNRepositoryLocator(parentComponent, pathModel).selectRepository();
    }

    public String getRepositoryBrowserLabel()
    {
        return SVNResources.getString("ui.repoBrowser.generateURLFromFolder");
    }

    public String getUrlLabel()
    {
        return SVNResources.getString("ui.repoBrowser.path");
    }

    public String getInvalidPathAdvice()
    {
        return SVNResources.getString("ui.repoBrowser.invalidPath");
    }

    public String getHistoryKey()
    {
        // Fixed key, so every SVN path selector shares one path history.
        return "SVN";
    }

    public boolean isRepositoryCreationSupported()
    {
        // Passes the repository's answer straight through, so the creation action follows what the
        // repository object reports.
        return fRepository.isRepositoryCreationSupported();
    }

    public void finalSelectedPathHook(String path, Component parent)
    {
        if (path.startsWith("file:"))
        {
            // Warn the user about selecting a file-protocol repository.
            warnAboutFileProtocol(path, parent);
        }
    }

    /**
     * The selected path fills the resource message's parameter, and the dialog is parented to the
     * given component.
     */
    private static void warnAboutFileProtocol(String selectedPath, Component parent)
    {
        new WarningDialog(
            SVNResources.getString("svn.repository.create.fileProtocolWarning.message",
                                   selectedPath), parent).show();
    }
}

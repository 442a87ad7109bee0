package com.mathworks.cmlink.util.ui.repository;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.util.path.RepositoryPathModel;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionDialog;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * Component that allows a user to select a folder from their disk and use it to set the
 * repository location for the CM tool.
 */
public abstract class RepositoryDirectoryAcquirer
{
    private final Component fRootComponent;
    private final RepositoryPathModel fRepositoryPath;

    /**
     * Creates feature which will produce a new repository location for the tool based on a selection by the user.
     * @param rootComponent - used as the parent for the file choosing dialog.
     * @param repositoryPath - model which holds the current repository path.
     */
    protected RepositoryDirectoryAcquirer(Component rootComponent,
                                          RepositoryPathModel repositoryPath)
    {
        fRootComponent = rootComponent;
        fRepositoryPath = repositoryPath;
    }

    /**
     * Allows the user to select a repository and update the repository path model with
     * a repository URL.
     */
    public void selectRepository()
    {
        final MJFileChooserPerPlatform chooser = new MJFileChooserPerPlatform();
        chooser.setDialogTitle(getTitle());

        // Allow only folders to be selected.
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // The dialog is parented to the root component's container; the outcome is read back
        // through getState() below.
        chooser.showOpenDialog(fRootComponent.getParent());

        // Cancelling or closing the dialog returns here and leaves the repository path model
        // unchanged.
        if (chooser.getState() != JFileChooser.APPROVE_OPTION) return;

        // Taken as an absolute path so the conversion does not depend on the process working
        // directory.
        String selectedFile = chooser.getSelectedFile().getAbsolutePath();
        // setPath runs only after a successful conversion; on failure the error is shown in a
        // dialog and the model keeps its previous path.
        try {
            String repositoryPath = convertSelectionToPath(new File(selectedFile));
            fRepositoryPath.setPath(repositoryPath);
        } catch (ConfigurationManagementException e) {
            new ExceptionDialog(e).show();
        }
    }

    /**
     * Converts the selected repository on disk into a repository URL for the existing tool
     * @param selectedFile the folder selected
     * @return the repository URL
     * @throws ConfigurationManagementException if the selection cannot be converted
     */
    protected abstract String convertSelectionToPath(File selectedFile)
            throws ConfigurationManagementException;

    /**
     * @return title for the folder selection dialog
     */
    protected abstract String getTitle();
}

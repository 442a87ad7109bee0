/*
 * Asks the user for a directory and turns the choice into a repository path in the shared model. A
 * static flag picks between the legacy chooser and the platform chooser. The conversion, supplied
 * by a subclass, runs on the CM executor. The resulting path is then posted back to the event
 * dispatch thread. Subclasses also supply the dialog title.
 */
package com.mathworks.cmlink.util.ui.repository;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.util.CMExecutorService;
import com.mathworks.cmlink.util.path.RepositoryPathModel;
import com.mathworks.filechooser.FileChooser;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionDialog;

import java.awt.Component;
import java.io.File;

import javax.swing.SwingUtilities;

import static javax.swing.JFileChooser.APPROVE_OPTION;
import static javax.swing.JFileChooser.DIRECTORIES_ONLY;

public abstract class RepositoryDirectoryAcquirer {
    private final Component fRootComponent;
    private final RepositoryPathModel fRepositoryPath;
    /**
     * This flag is shared by every instance and is read at each selectRepository call. It is
     * volatile so that a value set from another thread is seen. It defaults to the legacy dialog.
     */
    private static volatile boolean sUseLegacyDialog = true;

    protected RepositoryDirectoryAcquirer(Component rootComponent,
                                          RepositoryPathModel repositoryPath) {
        fRootComponent = rootComponent;
        fRepositoryPath = repositoryPath;
    }

    @ThreadCheck(access = OnlyEDT.class)
    public void selectRepository() {
        // Both choosers return null when the user does not approve, and then nothing else happens.
        final File selectedFile = sUseLegacyDialog ? getUserFolderSelectionWithLegacyDialog() : getUserFolderSelection();
        if (selectedFile == null) {
            return;
        }
        // The conversion runs on a worker thread, so the event dispatch thread is not held up
        // while it runs.
        CMExecutorService.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String path = convertSelectionToPath(selectedFile);
                    // The model is only written back on the event dispatch thread.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            fRepositoryPath.setPath(path);
                        }
                    });
                } catch (ConfigurationManagementException cme) {
                    // If the conversion fails, the path in the model is left unchanged.
                    new ExceptionDialog(cme).show();
                }
            }
        });
    }

    /**
     * Called on an executor thread, not on the event dispatch thread.
     */
    protected abstract String convertSelectionToPath(File selection) throws ConfigurationManagementException;

    public static void setUseLegacyDialog(boolean useLegacyDialog) {
        sUseLegacyDialog = useLegacyDialog;
    }

    private File getUserFolderSelection() {
        final MJFileChooserPerPlatform fileChooser = new MJFileChooserPerPlatform();
        fileChooser.setDialogTitle(getTitle());
        fileChooser.setFileSelectionMode(DIRECTORIES_ONLY);
        // The platform chooser is anchored to the root component's parent, while the legacy
        // chooser is anchored to the root component itself.
        fileChooser.showOpenDialog(fRootComponent.getParent());
        if (fileChooser.getState() == APPROVE_OPTION) {
            return fileChooser.getSelectedFile();
        }
        return null;
    }

    private File getUserFolderSelectionWithLegacyDialog() {
        final FileChooser chooser = new FileChooser();
        chooser.setDialogTitle(getTitle());
        chooser.setFileSelectionMode(DIRECTORIES_ONLY);
        chooser.showOpenDialog(fRootComponent);
        if (chooser.getState() == APPROVE_OPTION) {
            return chooser.getSelectedFile();
        }
        return null;
    }


    protected abstract String getTitle();
}

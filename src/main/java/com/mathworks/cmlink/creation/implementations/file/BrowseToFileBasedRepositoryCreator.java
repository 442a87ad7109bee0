/*
 * Lets a user pick an existing, empty folder in a directories-only chooser and turns it into a new
 * repository location. create runs the dialog through ThreadUtils.callOnEDT, checks that the
 * chosen folder exists and has no entries, then hands it to the subclass's createRepository and
 * wraps the returned path in an ImmutableRepositoryLocation. A static volatile flag, shared by all
 * instances, picks which of two chooser classes is shown. The InputData methods hold no state: no
 * inputs are listed, and setting or getting one throws.
 */
package com.mathworks.cmlink.creation.implementations.file;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.creation.api.ImmutableRepositoryLocation;
import com.mathworks.cmlink.creation.api.InputData;
import com.mathworks.cmlink.creation.api.RepositoryLocation;
import com.mathworks.cmlink.creation.api.RepositoryLocationCreator;
import com.mathworks.cmlink.util.resources.CMUtilResources;
import com.mathworks.filechooser.FileChooser;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.toolbox.shared.computils.threads.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public abstract class BrowseToFileBasedRepositoryCreator implements RepositoryLocationCreator {

    private final ApplicationInteractor fApplicationInteractor;

    protected BrowseToFileBasedRepositoryCreator(ApplicationInteractor applicationInteractor) {
        fApplicationInteractor = applicationInteractor;
    }

    /**
     * Returns null when the dialog is cancelled or dismissed, because both choosers give null
     * unless their state is APPROVE_OPTION; validation or creation failures come out as
     * ConfigurationManagementException.
     */
    public RepositoryLocation create() throws ConfigurationManagementException {

        final File folderSelection = getFolderSelectionOnEDT();

        if(folderSelection == null)  { // cancel
            return null;
        }

        return ImmutableRepositoryLocation.newLocation(convertSelectionToPath(folderSelection), null);
    }

    /**
     * A failure inside the dialog callable arrives as ExecutionException and an interrupted wait
     * as InterruptedException; both are rethrown as ConfigurationManagementException, so callers
     * handle one type.
     */
    private File getFolderSelectionOnEDT() throws ConfigurationManagementException {
        try {
            return ThreadUtils.callOnEDT(new Callable<File>() {
                @Override
                public File call() throws Exception {

                    return sUseLegacyDialog ? getUserFolderSelectionWithLegacyDialog() : getUserFolderSelection();
                }
            });
        } catch (ExecutionException | InterruptedException e) {
            throw new ConfigurationManagementException(e);
        }
    }

    /**
     * Starts true, so FileChooser is used until setUseLegacyDialog(false) switches every instance
     * to MJFileChooserPerPlatform; volatile makes the change visible to whichever thread later
     * runs the dialog.
     */
    private static volatile boolean sUseLegacyDialog = true;
    public static void setUseLegacyDialog(boolean legacyDialogNotReady) {
        sUseLegacyDialog = legacyDialogNotReady;
    }

    private File getUserFolderSelection() {
        MJFileChooserPerPlatform chooser = new MJFileChooserPerPlatform();
        chooser.setDialogTitle(getTitle());
        chooser.setFileSelectionMode(javax.swing.JFileChooser.DIRECTORIES_ONLY);
        chooser.showOpenDialog(fApplicationInteractor.getParentFrame());
        return chooser.getState() == javax.swing.JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }

    private File getUserFolderSelectionWithLegacyDialog() {
        FileChooser chooser = new FileChooser();
        chooser.setDialogTitle(getTitle());
        chooser.setFileSelectionMode(javax.swing.JFileChooser.DIRECTORIES_ONLY);
        chooser.showOpenDialog(fApplicationInteractor.getParentFrame());
        return chooser.getState() == javax.swing.JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
    }

    /**
     * Get reassured that the file exists
     * and is empty, then make it a repository.
     */
    private String convertSelectionToPath(File file) throws ConfigurationManagementException {

        if(!file.exists()) {
            throw new ConfigurationManagementException(CMUtilResources.getString("repository.creation.error.folderDoesNotExist", file.getAbsolutePath()));
        }

        // listFiles returns null for a path that is not a directory or cannot be read, and that
        // case passes this check; only a folder listing at least one entry is rejected.
        final File[] contents = file.listFiles();
        if(contents != null && contents.length > 0) {
            throw new ConfigurationManagementException(CMUtilResources.getString("repository.creation.error.folderNotEmpty"));
        }

        return createRepository(file);
    }

    protected abstract String createRepository(File file) throws ConfigurationManagementException;

    public String getName() {
        return CMUtilResources.getString("repository.creation.name");
    }

    public String getDescription() {
        return CMUtilResources.getString("repository.creation.description");
    }

    public String getTitle() {
        return CMUtilResources.getString("repository.creation.title");
    }

    /**
     * Gives a fresh empty list on each call, since the folder is the only input.
     */
    public Collection<InputData<?>> listRequiredInputs() {
        return new ArrayList<InputData<?>>();
    }

    public <T> RepositoryLocationCreator setInformation(InputData<T> inputData, T information) {
        throw new UnsupportedOperationException();
    }

    public <T> T getInformation(InputData<T> inputData) {
        throw new UnsupportedOperationException();
    }
}

package com.mathworks.cmlink.util.ui.path;

import com.mathworks.cmlink.util.path.PathValidator;
import com.mathworks.cmlink.util.path.RepositoryPathModel;
import com.mathworks.cmlink.util.ui.Widget;

import java.awt.Component;

/**
 * This is implemented per version control system to adapt the shared path-selection UI.
 * RepositoryPathSelector calls getHistoryKey and createPathValidator once during construction. It
 * calls finalSelectedPathHook only when OK is pressed, never on Cancel.
 * RepositoryPathSpecificationWidget checks isRepositoryCreationSupported once while building its
 * buttons, and reads getRepositoryBrowserLabel, plus getRepositoryCreationLabel only when creation
 * is supported, at that same time, so later changes to these answers are not picked up.
 * browseForRepository and createRepository receive the dialog's input model, which is the model
 * the path editor writes to. Any path they set on it is therefore copied to the output model and
 * becomes the result if the user then presses OK. Their dialogParent is the specification widget's
 * panel, which lives inside the modal RepositoryPathSelector dialog.
 */
public interface RepositoryPathSelectorCustomization
{
    /**
     * Get a PathValidator that's capable of validating paths in the repository.
     *
     * @return A path validator - to prevent bad paths getting through to the RepositoryPathSelector
     */
    PathValidator createPathValidator();

    /**
     * Get a new Widget which allows the users to view the repository via their VC software, and optionally
     * select a path from within it.  Note that this Widget might be the no-operation Widget if the VC
     * software offers no capability to browse the repository.
     *
     * @param proposedRepository RepositoryPathModel receiving input from the end user about where they'd
     *                            like to browse to.
     * @param workingRepository RepositoryPathModel containing the eventual result directory.
     * @return A Widget for viewing the repository
     */
    Widget createRepositoryView(RepositoryPathModel proposedRepository, RepositoryPathModel workingRepository);

    /**
     * Create a new repository, opening a dialog box if specifics such as remote repository location
     * need to be ascertained.
     *
     * @param repositoryToUse RepositoryPathModel from which the intended location of the local
     *                        repository can be derived.  This parameter should be passed into any
     *                        dialogs called to obtain creation information.
     * @param dialogParent Component to use as the parent of any dialog boxes.
     */
    void createRepository(RepositoryPathModel repositoryToUse, Component dialogParent);


    /**
     * Return a message suitable for use as a tooltip for the "create repository" button.  This isn't used
     * by the RepositoryPathSelector classes unless isRepositoryCreationSupported returns true.
     *
     * @return Descriptive String for the repository creation button.
     */
    String getRepositoryCreationLabel();


    /**
     * Open a repository browsing dialog, allowing a repository path to be selected from available paths
     * in a repository.
     *
     * @param inputRepositoryPath RepositoryPathModel from which the intent for this browse action
     *                            can be derived.
     * @param dialogParent Component to use as the parent of any dialog boxes.
     */
    void browseForRepository(RepositoryPathModel inputRepositoryPath, Component dialogParent);


    /**
     * Return a descriptive String which can be used in tooltips and the like to indicate what the "browse
     * repository" button from the CMUtil widgets does.
     *
     * @return Descriptive String for the repository browsing button.
     */
    String getRepositoryBrowserLabel();

    /**
     * Gets a label to use in a text field when editing URL.  It should be one of Branch, Label or Stream.
     * @return A label for editing URLs.
     */
    String getUrlLabel();

    /**
     * Gets a message that's suitable to show to the user when the CM System determines they've
     * provided an invalid repository path.
     * @return HTML advice about how to fix the offending path.
     */
    String getInvalidPathAdvice();

    /**
     * Get a key that may be used to interact with a RepositoryPathHistory, such as for obtaining a list
     * of "known" repository paths that may be suggested to users who manually enter a path.
     *
     * Note that this does make a big assumption that the use cases being handled by each CMAdaptor use
     * exactly 1 RepositoryPathSelector (assuming use is demand driven, so never more than 1 at a time),
     * and that no adaptor uses a history outside of those "owned" by the RepositoryPathSelector.
     *
     * This will need to be redesigned if there's ever a case for more than 1 RepositoryPathHistory
     * in a single adaptor.
     *
     * @return A String suitable for use as the history key necessary to instantiate any RepositoryPathSelector.
     */
    String getHistoryKey();

    /**
     * Returns a boolean which indicates whether repository creation is supported by this particular addon.
     * If this returns false, then the "create repository" button won't be shown in
     * RepositoryPathSpecificationWidget.
     *
     * @return true if repository creation is supported for this version control system.
     */
    boolean isRepositoryCreationSupported();

    /**
     * This hook will be run on the users' selected path just before it is returned to the caller.
     * Use this hook to force the addition of an entry to a history, based on the path entered.
     * The dialog will be visible when this is called, so it should act as the parent for any downstream
     * dialogs.
     *
     * @param path The users' final selection, if any exists (otherwise this will be empty).  Note that
     *             the nature of this path cannot be predicted, so it might be entered by the user directly
     *             or obtained through browseForRepository.  Depending on your additional knowledge about
     *             the path, you may need to perform additional user interaction to normalize the final output.
     * @param dialog The RepositoryPathSelector dialog that is about to be hidden.
     */
    void finalSelectedPathHook(String path, Component dialog);

}

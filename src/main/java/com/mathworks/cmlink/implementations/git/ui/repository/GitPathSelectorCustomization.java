/*
 * Supplies the Git-specific parts of a repository path selector: a validator that checks a path by
 * listing its remote references, folder-chooser flows for creating a new repository or picking an
 * existing one, localized labels and a history key. Both createRepository and browseForRepository
 * pass the caller's path model and parent component to a directory acquirer that runs the
 * selection. Only the validator and the two acquirers carry behaviour; the other methods return
 * fixed values or resource strings.
 */
package com.mathworks.cmlink.implementations.git.ui.repository;

import com.mathworks.cmlink.implementations.git.GitRepository;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.cmlink.util.path.PathValidator;
import com.mathworks.cmlink.util.path.RepositoryPathModel;
import com.mathworks.cmlink.util.ui.Widget;
import com.mathworks.cmlink.util.ui.path.RepositoryPathSelectorCustomization;
import com.mathworks.mwswing.MJPanel;

import java.awt.Component;

import javax.swing.JComponent;

public class GitPathSelectorCustomization implements RepositoryPathSelectorCustomization {
    /**
     * getHistoryKey returns this constant unchanged as the key for this selector's history.
     */
    public static final String KEY = "Git";
    private final GitRepository fGitRepository;

    public GitPathSelectorCustomization(final GitRepository gitRepository) {
        this.fGitRepository = gitRepository;
    }
    @Override
    public PathValidator createPathValidator() {
        // A new validator is built on each call; it keeps no state between validations.
        return new GitPathValidator();
    }

    @Override
    public Widget createRepositoryView(final RepositoryPathModel model, final RepositoryPathModel pathModel) {
        // The view is an empty panel, and neither model argument is read.
        return new Widget() {
            private JComponent fRoot = new MJPanel();
            @Override
            public Component getComponent() {
                return fRoot;
            }
        };
    }

    @Override
    public void createRepository(final RepositoryPathModel model, Component parent) {
        // The creator initializes a Git repository in the folder the user picks before reporting
        // its path; see GitRepositoryCreator.
        new GitRepositoryCreator(parent, model).selectRepository();
    }

    @Override
    public String getRepositoryCreationLabel() {
        return GitResources.getString("ui.repository.create");
    }

    @Override
    public void browseForRepository(final RepositoryPathModel model, Component parent) {
        // Uses the same folder-selection flow as createRepository, but the chosen folder is
        // reported as is and nothing is created.
        new GitRepositoryLocator(parent, model).selectRepository();
    }

    @Override
    public void finalSelectedPathHook(final String selectedPath, Component parent) {
     // No final selected path procedure is needed for Git at present.
    }

    @Override
    public String getRepositoryBrowserLabel() {
        return GitResources.getString("ui.repository.browse");
    }

    @Override
    public String getUrlLabel() {
        return GitResources.getString("ui.repository.path");
    }

    @Override
    public String getInvalidPathAdvice() {
        return GitResources.getString("ui.repository.syntax");
    }

    @Override
    public String getHistoryKey() {
        return KEY;
    }

    @Override
    public boolean isRepositoryCreationSupported() {
        // Reports that createRepository is available for this selector.
        return true;
    }
}

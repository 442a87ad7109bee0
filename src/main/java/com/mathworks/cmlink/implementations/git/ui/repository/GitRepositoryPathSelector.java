/*
 * Repository path selector dialog set up for Git: it wraps the given repository in a
 * GitPathSelectorCustomization, sizes itself to 600 by 300 from Sizing, and sets a localized
 * title.
 */
package com.mathworks.cmlink.implementations.git.ui.repository;

import com.mathworks.cmlink.implementations.git.GitRepository;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.cmlink.util.internalapi.InternalCMRepository;
import com.mathworks.cmlink.util.ui.path.RepositoryPathSelectorDialog;

import java.awt.Dimension;
import java.awt.Window;

public class GitRepositoryPathSelector extends RepositoryPathSelectorDialog {

    public GitRepositoryPathSelector(String path, Window parent, InternalCMRepository repository) {
        // The cast throws ClassCastException if the repository passed in is not a GitRepository.
        super(path, parent, new GitPathSelectorCustomization((GitRepository) repository));
        setSize(Sizing.DIALOG_WIDTH, Sizing.DIALOG_HEIGHT);
        // The minimum equals the starting size, so the dialog can grow but never shrink below 600
        // by 300.
        setMinimumSize(new Dimension(Sizing.DIALOG_WIDTH, Sizing.DIALOG_HEIGHT));
        setTitle(GitResources.getString("ui.repoBrowser.title"));
    }
}

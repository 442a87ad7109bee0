/*
 * Lets the user edit the single URL of the origin remote in a dialog and writes the change back in
 * the background. execute() reads origin's URLs, refuses to continue when there is more than one,
 * and seeds a RepositoryPathModel with the URL it finds. On the Swing event thread it runs the
 * dialog and compares the model's path before and after. Only when the path changed does a task on
 * CMExecutorService clear origin's URLs, add the new URL and record the old one in the Git path
 * history.
 */
package com.mathworks.cmlink.implementations.git.customizations;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.cmlink.implementations.git.remote.BasicRemoteManager;
import com.mathworks.cmlink.implementations.git.remote.RemoteManager;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.cmlink.implementations.git.ui.remote.SetOriginRemoteManagerDialog;
import com.mathworks.cmlink.util.CMExecutorService;
import com.mathworks.cmlink.util.history.RepositoryPathHistoryProvider;
import com.mathworks.cmlink.util.path.RepositoryPathModel;

import java.util.Collection;

import javax.swing.SwingUtilities;

public class RemotesAction extends GitCoreAction {
    public static final String KEY = "customization.remotes";
    private static final String ORIGIN = "origin";

    public RemotesAction(GitActionSet actionSet) {
        super(actionSet);
    }

    @Override
    public String getDescription() {
        return GitResources.getString("customization.remotes");
    }

    public boolean canCancel() {
        return false;
    }

    @Override
    public void execute() throws ConfigurationManagementException {
        super.execute();
        final RemoteManager remoteManager = new BasicRemoteManager(fGitActionSet.getGit());
        Collection<String> originUris = remoteManager.getRemoteUrl(ORIGIN);
        // With two or more origin URLs, for example separate fetch entries, this throws before any
        // UI appears.
        if (originUris.size()>1) throw new GitException(GitResources.getString("error.gitRemoteEdit.tooManyURLs"));
        final RepositoryPathModel pathModel = makePathModel(originUris);
        // The snapshot taken before the dialog is used both to detect a change and as the entry
        // added to history.
        final String pathModelBefore = pathModel.getPath();
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The path is read right after construction, so the dialog's edits reach this code
                // only through pathModel.
                new SetOriginRemoteManagerDialog(fGitActionSet,pathModel);
                final String afterString = pathModel.getPath();
                if (afterString.equals(pathModelBefore)) return;
                // The config writes run on the shared executor rather than the Swing event thread.
                CMExecutorService.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // URLs are cleared before the empty check, so an emptied field leaves
                            // origin with no URL and records no history.
                            remoteManager.clearRemotesUris(ORIGIN);
                            if (pathModel.getPath().isEmpty()) return;
                            // The old URL goes into history only when a non-empty new URL replaces
                            // it.
                            addTheOldRemoteToHistory(pathModelBefore);
                            remoteManager.addURI(pathModel.getPath(), ORIGIN);
                        }
                        catch (ConfigurationManagementException ex) {
                            // A Runnable cannot throw checked exceptions, so failures go to the
                            // application's exception handler with the Git context.
                            fGitActionSet.getApplicationInteractor().getExceptionHandler().handle(ex, "Git");
                        }
                    }
                });
            }
        });
    }

    private void addTheOldRemoteToHistory(String pathModelBefore) {
        // Skips a null or empty old path, which happens when origin had no URL to start with.
        if (pathModelBefore == null || pathModelBefore.isEmpty()) return;
        RepositoryPathHistoryProvider.getInstance().getHistory("Git").addPath(pathModelBefore);
    }

    private static RepositoryPathModel makePathModel(final Collection<String> originUris) {
        // At most one origin URL is expected here; execute() rejects more than one.
        RepositoryPathModel pathModel = new RepositoryPathModel();
        // With no URLs the loop never runs and the model keeps its initial path; with exactly one
        // URL, that URL becomes the path.
        for (String originUrl : originUris)
            pathModel.setPath(originUrl);
        return pathModel;
    }
}

/*
 * Opens one stash-management dialog for the repository, or brings the already open one back to the
 * front. The constructor builds a layered stash manager once per action. execute() either shows
 * the existing dialog on the Swing event thread or schedules a new dialog there, giving it a fresh
 * event-broadcasting wrapper around that shared manager. The dialog's dispose callback clears the
 * shared field, so the next execute() builds a new dialog instead of showing a closed one.
 */
package com.mathworks.cmlink.implementations.git.customizations;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.cmlink.implementations.git.stash.BasicStashManager;
import com.mathworks.cmlink.implementations.git.stash.EventBroadcastingStashManager;
import com.mathworks.cmlink.implementations.git.stash.PathDisablingStashManager;
import com.mathworks.cmlink.implementations.git.stash.StashManager;
import com.mathworks.cmlink.implementations.git.stash.StatusUpdatingStashManager;
import com.mathworks.cmlink.implementations.git.ui.stash.StashDialog;
import com.mathworks.util.Disposable;

import java.io.File;

import javax.swing.SwingUtilities;

import org.eclipse.jgit.api.Git;

public class ManageStashesAction extends GitCoreAction {
    public static final String KEY = "gitUnStashAction";

    private final StashManager fStashManager;
    private final ApplicationInteractor fApplicationInteractor;
    /**
     * Written on the Swing event thread, both when the dialog is created and when its dispose
     * callback runs, and read in execute() on the caller's thread, hence volatile; null means no
     * dialog is known to be open.
     */
    private volatile StashDialog fStashDialog = null;

    public ManageStashesAction(final GitActionSet actionSet) {
        super(actionSet);
        fStashManager = createStashManagerFor(actionSet);
        fApplicationInteractor = actionSet.getApplicationInteractor();
    }

    /**
     * Wraps innermost to outermost: BasicStashManager over the repository, then
     * PathDisablingStashManager with the work-tree root, then StatusUpdatingStashManager with the
     * action set's status broadcaster.
     */
    public static StashManager createStashManagerFor(final GitActionSet actionSet) {
        final Git git = actionSet.getGit();
        final File rootDir = git.getRepository().getWorkTree();
        return new StatusUpdatingStashManager(
                new PathDisablingStashManager(
                        new BasicStashManager(git), rootDir
                ),
                actionSet.getStatusBroadcaster()
        );
    }

    @Override
    public synchronized void execute() throws ConfigurationManagementException {
       // Copies the field into a local so that the queued Runnable shows this same instance, even
       // if the dispose callback nulls the field before the Runnable runs.
       final StashDialog stashDialog = fStashDialog;
       if (stashDialog != null) {
           SwingUtilities.invokeLater(new Runnable() {
               @Override
               public void run() {
                   stashDialog.show();
               }
           });         
           // Returning here skips super.execute(), so reusing an open dialog does not run the base
           // action again.
           return;
       }

        // Each new dialog gets its own EventBroadcastingStashManager, while all of them share the
        // single decorated fStashManager.
        final EventBroadcastingStashManager eventBroadcastingStashManager = new EventBroadcastingStashManager(fStashManager);
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                fStashDialog = new StashDialog(
                        fApplicationInteractor.getParentFrame(),
                        fGitActionSet,
                        eventBroadcastingStashManager,
                        false,
                        new Disposable() {
                    @Override
                    public void dispose() {
                        // Clearing the field makes the next execute() create a new dialog.
                        fStashDialog = null;
                    }
                });
            }
        });
        // Runs right after the dialog is queued, so the dialog may not exist yet when the base
        // execute() runs.
        super.execute();
    }

    @Override
    public String getDescription() {
        return GitResources.getString("ui.customization.manageStash");
    }

    public boolean canCancel() {
        return false;
    }
}

/*
 * Backs the branch core action. It builds the layered branch manager, turns the current branch,
 * its tracking position and whether a push is possible into display text, and opens at most one
 * branch management dialog on the Swing event thread. The same manager is shared with RemoteInfo
 * and, wrapped in an event-broadcasting layer, with the dialog. The dialog field is set on the
 * event thread when the dialog is created and cleared by its dispose override, which is how
 * execute and close know whether a dialog is open.
 */
package com.mathworks.cmlink.implementations.git.customizations;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.git.branch.BasicBranchManager;
import com.mathworks.cmlink.implementations.git.branch.BranchManager;
import com.mathworks.cmlink.implementations.git.branch.BranchPointer;
import com.mathworks.cmlink.implementations.git.branch.EventBroadcastingBranchManager;
import com.mathworks.cmlink.implementations.git.branch.ExternalEditManagingBranchManager;
import com.mathworks.cmlink.implementations.git.branch.PathDisablingBranchManager;
import com.mathworks.cmlink.implementations.git.branch.RemoteInfo;
import com.mathworks.cmlink.implementations.git.branch.StatusUpdatingBranchManager;
import com.mathworks.cmlink.implementations.git.branch.TargetedCommandLineGitDelegatingBranchManager;
import com.mathworks.cmlink.implementations.git.branch.TargetedLibGit2DelegatingBranchManager;
import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.cmlink.implementations.git.exception.GitExceptionHandler;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.cmlink.implementations.git.ui.BranchManagementDialog;

import javax.swing.SwingUtilities;

import org.eclipse.jgit.api.Git;

/**
 * Core action to provide branch status, with an optional action to create a dialog for managing branches.
 *
 */
public class BranchAction extends GitCoreAction{

    private final BranchManager fBranchManager;
    private final GitExceptionHandler fExceptionHandler;
    private final ApplicationInteractor fApplicationInteractor;
    /**
     * Written on the Swing event thread and read from execute and close, hence volatile; null
     * means no dialog is open.
     */
    private volatile BranchManagementDialog fBranchManagementDialog = null;
    private final RemoteInfo fRemoteInfo;

    public BranchAction(final GitActionSet gitActionSet, final ApplicationInteractor applicationInteractor) {
        super(gitActionSet);
        // Must be built before fRemoteInfo, which receives this manager.
        fBranchManager = createBranchManagerFor(gitActionSet);
        fExceptionHandler = gitActionSet.provideExceptionHandler();
        fApplicationInteractor = applicationInteractor;
        fRemoteInfo = new RemoteInfo(gitActionSet.getGit(), fBranchManager);
    }

    private static BranchManager createLibGit2BranchManager(final Git git) {
        // The command line layer falls back to the libgit2 layer when command line git is not
        // preferred or not available; the libgit2 layer covers switch and merge and leaves every
        // other method to the basic manager.
        return new TargetedCommandLineGitDelegatingBranchManager(git,
                new TargetedLibGit2DelegatingBranchManager(new BasicBranchManager(git), git.getRepository().getDirectory()));
    }

    public static BranchManager createBranchManagerFor(final GitActionSet gitActionSet) {
        final Git git = gitActionSet.getGit();
        // Layers, outermost first: status notification, path disabling on the work tree, external
        // edit management, then the command line, libgit2 and basic chain. Status is broadcast
        // only after all inner layers have returned or thrown.
        return new StatusUpdatingBranchManager(
            new PathDisablingBranchManager(
                new ExternalEditManagingBranchManager(
                    createLibGit2BranchManager(git),
                    gitActionSet.getexternalChangeDetector()),
                git.getRepository().getWorkTree()),
            gitActionSet.getStatusBroadcaster(),
            gitActionSet.getHeadChangeBroadcaster());
    }

    @Override
    public synchronized void execute()
            throws ConfigurationManagementException {

        // The volatile field is read once, so the null check and the later show act on the same
        // dialog even if dispose clears the field in between.
        final BranchManagementDialog branchManagementDialog = fBranchManagementDialog;

        // If the dialog is already open for this action then simply
        // re-show it. We shouldn't create a duplicate action and
        // dialog.
        if(branchManagementDialog != null) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    branchManagementDialog.show();
                }
            });
            return;
        }

        // Check if the HEAD exists. We do not allow changing branches until there is a commit.
        try {
            // A missing HEAD is reported through the handler, and nothing else runs, not even the
            // base execute.
            new HeadUtil(fGitActionSet.getGit()).assertHeadExists();
        } catch (GitException e) {
            fExceptionHandler.handle(e);
            return;
        }

        // Creation is queued on the event thread, so the field stays null until it runs; the
        // dispose override resets it so the next execute builds a new dialog.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fBranchManagementDialog = new BranchManagementDialog(fApplicationInteractor.getParentFrame(),
                        fGitActionSet,
                        new EventBroadcastingBranchManager(fBranchManager)){
                    @Override
                    public void dispose() {
                        fBranchManagementDialog = null;
                        super.dispose();
                    }
                };
            }
        });
        // The base execute, which resets the progress monitor's cancelled state, runs only on this
        // path and only after the dialog has been queued.
        super.execute();
    }

    public boolean canCancel() {
        return false;
    }

    public BranchManager getBranchManager() {
        return fBranchManager;
    }

    public String getName() {
        try {
            final BranchPointer currentBranch = fBranchManager.getCurrentBranch();

            // A null branch and a GitException give the same error text.
            if (currentBranch == null) {
                return generateBranchErrorMessage();
            } else {
                if (currentBranch.isDetached()) {
                    return GitResources.getString("ui.detachedHead", currentBranch.getName());
                } else {
                    return GitResources.getString("ui.branchIs", currentBranch.getName());
                }
            }
        } catch (GitException e) {
            return generateBranchErrorMessage();
        }
    }

    private static String generateBranchErrorMessage() {
        return GitResources.getString("ui.branchError");
    }

    public String getStatus() {
        return GitResources.getString("ui.branchStatus", fBranchManager.getBranchStatus());
    }

    public String getDescription() {
        return GitResources.getString("ui.customization.branchManagement");
    }

    public String getOriginPosition() {
        try {
            final BranchPointer currentBranch = fBranchManager.getCurrentBranch();
            // A tracking position is shown only for an attached branch; a detached HEAD, a null
            // branch or a logged GitException all return the empty string.
            if (currentBranch != null && !currentBranch.isDetached()) {
                final String defaultRemote = fRemoteInfo.getRemoteName(currentBranch.getName());

                // A null remote name means the branch tracks no remote.
                if (defaultRemote == null) {
                    return GitResources.getString("ui.NoRemoteTrackingBranch");
                } else {
                    final RemoteInfo.Position position =
                            fRemoteInfo.getOriginPosition(fBranchManager.getCurrentBranch().getName());
                    return position.userDisplay(defaultRemote);
                }
            }
        } catch (GitException e) {
            fApplicationInteractor.getExceptionHandler().log(e, "Git");
        }

        return "";
    }

    public boolean canPush() {
        try {
            final BranchPointer currentBranch = fBranchManager.getCurrentBranch();
            if (currentBranch != null && !currentBranch.isDetached()) {
                final String defaultRemote = fRemoteInfo.getRemoteName(currentBranch.getName());

                // With no tracking remote a push is allowed; with one, only when the branch is
                // ahead of it. A detached HEAD, a null branch or a logged failure give false.
                if (defaultRemote == null) {
                    return true;
                } else {
                    final RemoteInfo.Position position =
                            fRemoteInfo.getOriginPosition(fBranchManager.getCurrentBranch().getName());
                    return position == RemoteInfo.Position.AHEAD_OF_ORIGIN;
                }
            } else {
                return false;
            }
        } catch (GitException e) {
            fApplicationInteractor.getExceptionHandler().log(e, "Git");
        }

        return false;
    }

    public void close() {
        //Hide the dialog if it is open.
        final BranchManagementDialog branchManagementDialog = fBranchManagementDialog;
        if(branchManagementDialog != null){
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // dispose also runs the override that resets fBranchManagementDialog to null.
                    branchManagementDialog.dispose();
                }
            });
        }
    }
}

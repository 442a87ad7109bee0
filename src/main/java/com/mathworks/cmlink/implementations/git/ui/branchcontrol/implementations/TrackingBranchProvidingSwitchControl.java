/*
 * Lets a remote branch be picked as a switch target by mapping it to a local tracking branch.
 * performAction asks BranchTracker for the tracking branch name, checks whether a local branch of
 * that name exists, then asks the user on the Swing event thread to create and switch or just
 * switch. A new branch is created from the remote pointer's name before switchBranch runs. A
 * cancelled dialog, a dialog failure or an interrupt returns without creating or switching
 * anything.
 */
package com.mathworks.cmlink.implementations.git.ui.branchcontrol.implementations;

import com.mathworks.cmlink.implementations.git.branch.BranchManager;
import com.mathworks.cmlink.implementations.git.branch.BranchParameters;
import com.mathworks.cmlink.implementations.git.branch.BranchPointer;
import com.mathworks.cmlink.implementations.git.branch.BranchTracker;
import com.mathworks.cmlink.implementations.git.customizations.GitActionSet;
import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.toolbox.shared.computils.dialogs.HTMLMessageDialog;
import com.mathworks.toolbox.shared.computils.dialogs.resources.DialogResources;
import com.mathworks.toolbox.shared.computils.threads.ThreadUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javax.swing.JComponent;

/**
 * This is a specialized BranchControl. It provides a set of business logic that is specific to when the UI presents
 * Remote Branches as switchable.
 * This is currently only useful in a UI where switching to a remote branch will create the corresponding local branch
 * and switch to that (see: git checkout logic and --track for more information)
 */
public class TrackingBranchProvidingSwitchControl extends SwitchBranchControl {
    private final GitActionSet fGitActionSet;
    /**
     * These labels are public, static and not final. requestUserPermission uses them as map keys,
     * so if CANCEL equals SWITCH or CREATE_AND_SWITCH, the second put overwrites the first and
     * only one option remains.
     */
    public static String CANCEL = DialogResources.getString("dialog.message.cancel");
    public static String SWITCH = GitResources.getString("ui.switch");
    public static String CREATE_AND_SWITCH = GitResources.getString("ui.createAndSwitch");

    public TrackingBranchProvidingSwitchControl(GitActionSet gitActionSet,
                                                JComponent component) {
        super(gitActionSet.getGit(), component);
        fGitActionSet = gitActionSet;
    }

    @Override
    public boolean isAllowed(BranchPointer currentlyChecked, BranchPointer fromWhichToDoIt) {
        // Remote targets are accepted even where the parent rejects them, because performAction
        // turns them into local tracking branches instead of checking them out directly.
        return super.isAllowed(currentlyChecked, fromWhichToDoIt) || fromWhichToDoIt.isRemote();
    }

    @Override
    public void performAction(BranchPointer currentlyChecked, BranchManager branchManager) throws GitException {
        BranchTracker branchTracker = new BranchTracker(branchManager, fGitActionSet.getGit());
        if (!currentlyChecked.isRemote()) {
            // if you're switching to a local branch you don't need tracking branches, just call super.
            super.performAction(currentlyChecked, branchManager);
            return;
        }

        // This local branch name is derived from the remote pointer. hasBranch then looks for it
        // among local branches only, by exact string equality.
        String branchName = branchTracker.getTrackingBranch(currentlyChecked);
        boolean hasBranch = hasBranch(branchManager, branchName);

        if (!hasBranch) {
            if (doesUserWantToCreateTrackingBranch(branchName)) {
                // The new branch takes the tracking name and starts from the remote pointer's
                // name. It is created before the shared switchBranch call below, so that call
                // always finds it.
                BranchParameters branchParameters = new BranchParameters(branchName, currentlyChecked.getName(), true);
                branchManager.createBranch(branchParameters);
            } else {
                return;
            }
        } else if (!doesUserWantToSwitchToTrackingBranch(branchName)) {
            return;
        }

        // This is reached only when the tracking branch already existed and the user agreed, or
        // when it was just created.
        branchManager.switchBranch(branchName);
    }

    private boolean doesUserWantToCreateTrackingBranch(String branchName) {
        return requestUserPermission(
            "ui.branchManagement.switchToTrackingBranch.title",
            "ui.branchManagement.createAndSwitchToTrackingBranch.question",
            branchName,
            CREATE_AND_SWITCH);
    }

    private boolean doesUserWantToSwitchToTrackingBranch(String branchName) {
        return requestUserPermission(
            "ui.branchManagement.switchToTrackingBranch.title",
            "ui.branchManagement.switchToTrackingBranch.question",
            branchName,
            SWITCH);
    }

    private boolean hasBranch(BranchManager branchManager, String branchName) throws GitException {
        for (BranchPointer branchPointer : branchManager.getLocalBranches()) {
            if (branchPointer.getName().equals(branchName)) {
                return true;
            }
        }

        return false;
    }

    private boolean requestUserPermission(String titleKey, String detailsKey,
                                          String branchName, String usersAction) {
        // LinkedHashMap keeps the user's action ahead of CANCEL in iteration order. Each label is
        // paired with the answer it represents, true to proceed and false to cancel.
        Map<String, Boolean> options = new LinkedHashMap<String, Boolean>();
        options.put(usersAction, Boolean.TRUE);
        options.put(CANCEL, Boolean.FALSE);

        try {
            // The dialog is built and shown through callOnEDT. This thread waits for its Boolean
            // result, which is unboxed into the method's return value.
            return ThreadUtils.callOnEDT(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    final HTMLMessageDialog branchCreationDialog =
                        new HTMLMessageDialog(
                            GitResources.getString(titleKey),
                            GitResources.getString("ui.branchManagement.canNotSwithToRemoteBranch") + "\n" + GitResources.getString(detailsKey,
                                branchName),
                            HTMLMessageDialog.Type.QUESTION,
                            options,
                            false,
                            fGitActionSet.getParentFrame());

                    // getResult is read only after setVisible returns, so it reflects the option
                    // the user chose.
                    branchCreationDialog.setVisible(true);
                    return (Boolean) branchCreationDialog.getResult();
                }
            });
        } catch (ExecutionException myException) {
            // Errors raised while showing the dialog go to the action set's handler and then fall
            // through to false, so no branch is created or switched.
            fGitActionSet.provideExceptionHandler().handle(myException);
        } catch (InterruptedException myException) {
            // The interrupt flag is restored so callers can still detect it, and the request is
            // treated as a refusal.
            Thread.currentThread().interrupt();
        }
        return false;
    }
}

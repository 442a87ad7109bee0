/*
 * Adds a yes/no confirmation dialog in front of the inherited branch deletion. The worker thread
 * that runs performAction hands the question to the event thread through ThreadUtils.callOnEDT and
 * uses the answer it gets back. Only a Yes leads to the inherited delete. A dialog failure, an
 * interruption or a No leaves the branch in place.
 */
package com.mathworks.cmlink.implementations.git.ui.branchcontrol.implementations;

import com.mathworks.cmlink.implementations.git.branch.BranchManager;
import com.mathworks.cmlink.implementations.git.branch.BranchPointer;
import com.mathworks.cmlink.implementations.git.customizations.GitActionSet;
import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.NotEDT;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.dialogs.HTMLMessageDialog;
import com.mathworks.toolbox.shared.computils.dialogs.resources.DialogResources;
import com.mathworks.toolbox.shared.computils.threads.ThreadUtils;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javax.swing.JComponent;

public class ConfirmingDeleteBranchControl extends DeleteBranchControl {
    public static final String TITLE = GitResources.getString("branch.deletion.confirm.title");
    public static final String YES = DialogResources.getString("answer.yes");
    public static final String NO = DialogResources.getString("answer.no");
    /**
     * Supplies the exception handler used when the dialog task fails.
     */
    private final GitActionSet fGitActionSet;
    /**
     * Parent component for the confirmation dialog.
     */
    private final JComponent fComponent;

    public ConfirmingDeleteBranchControl(
        GitActionSet gitActionSet, JComponent component) {
        fGitActionSet = gitActionSet;
        fComponent = component;
    }

    @Override
    @ThreadCheck(access = NotEDT.class)
    public void performAction(final BranchPointer currentlyChecked, BranchManager branchManager) throws GitException {
        // The branch passed in is the one to delete, so its name is what the question shows.
        if (doesUserWantToDeleteTheBranch(currentlyChecked.getName())) {
               super.performAction(currentlyChecked, branchManager);
           }
    }

    private boolean doesUserWantToDeleteTheBranch(final String branch) {
        // Starts false so that a failed or interrupted dialog counts as a refusal and nothing is
        // deleted.
        boolean result = false;

        try {
            result = ThreadUtils.callOnEDT(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return queryUsersIntentThroughADialog(branch);
                }
            });
        } catch (ExecutionException myException) {
            fGitActionSet.provideExceptionHandler().handle(myException);
        } catch (InterruptedException myException) {
            // At least we've reset the interruption state...
            Thread.currentThread().interrupt();
        }

        return result;
    }

    @ThreadCheck(access = OnlyEDT.class)
    private boolean queryUsersIntentThroughADialog(String branch) {
        // LinkedHashMap keeps Yes before No, and each label maps to the Boolean that getResult
        // returns.
        Map<String, Boolean> options = new LinkedHashMap<String, Boolean>();
        options.put(YES, Boolean.TRUE);
        options.put(NO, Boolean.FALSE);
        String question = GitResources.getString("branch.deletion.confirm.question", branch);
        final HTMLMessageDialog branchCreationDialog =
            new HTMLMessageDialog(TITLE,
                question,
                HTMLMessageDialog.Type.QUESTION,
            options,
            false, fComponent);

        branchCreationDialog.setVisible(true);
        // Yes gives TRUE and No gives FALSE, as set in the options map above.
        return (Boolean) branchCreationDialog.getResult();
    }
}

/*
 * Puts a Yes/No warning dialog in front of ResetHeadAction's hard reset;
 * askBeforeResettingHead(false) turns the question off. HEAD is checked before asking, so a
 * repository without HEAD fails straight away instead of asking first. The reset itself runs
 * through super.execute(), which checks HEAD again.
 */
package com.mathworks.cmlink.implementations.git.customizations;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.cmlink.implementations.git.exception.GitExceptionHandler;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.toolbox.shared.computils.dialogs.HTMLMessageDialog;

import java.awt.Component;
import java.util.LinkedHashMap;
import java.util.Map;

public class ResetHeadAfterAsking extends ResetHeadAction {
    private final GitExceptionHandler fExceptionHandler;
    private final Component fParent;
    /**
     * Volatile so that a change made by askBeforeResettingHead on one thread is seen by execute()
     * on another; the default is to ask.
     */
    private volatile boolean fAsk = true;

    private enum Option {
        YES, NO
    }

    public ResetHeadAfterAsking(GitActionSet actionSet, Component parent) {
        super(actionSet);
        fExceptionHandler = actionSet.provideExceptionHandler();
        fParent = parent;
    }

    public void askBeforeResettingHead(boolean ask) {
        fAsk = ask;
    }

    @Override
    public void execute() throws ConfigurationManagementException {
        HeadUtil headUtil = new HeadUtil(fGitActionSet.getGit());
        headUtil.assertHeadExists();

        // Short-circuits: when asking is off, no dialog is shown and the reset runs straight away.
        if (!fAsk || userWantsToResetHead()) {
            super.execute();
        }
    }

    private boolean userWantsToResetHead() {
        // A LinkedHashMap keeps the insertion order, Yes then No, when the dialog iterates the
        // options.
        final Map<String, Option> options = new LinkedHashMap<String, Option>();

        options.put(GitResources.getString("answer.yes"), Option.YES);
        options.put(GitResources.getString("answer.no"), Option.NO);

        try {
            // Option.NO is given as the default, so the safe answer is preselected.
            Option selectedOption = (Option) HTMLMessageDialog.showDialog(
                    GitResources.getString("customization.resetHEAD"),
                    constructResetRequestQuestion(),
                    HTMLMessageDialog.Type.WARNING,
                    options,
                    Option.NO,
                    fParent);

            return selectedOption.equals(Option.YES);
        } catch (GitException e) {
            fExceptionHandler.handle(e);
            return false;
        }
    }

    private String constructResetRequestQuestion() throws GitException {
        return GitResources.getString("customization.resetHEAD.question");
    }

}

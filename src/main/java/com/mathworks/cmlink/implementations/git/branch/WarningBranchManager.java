/*
 * Asks for confirmation before a branch switch when the work tree has uncommitted changes.
 * switchBranch runs a JGit status; if there are added, removed, changed or modified files, it
 * shows a Yes/No warning dialog and passes the switch on only on Yes. Untracked, missing and
 * conflicting files are not checked, so they never cause the warning.
 */
package com.mathworks.cmlink.implementations.git.branch;

import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.toolbox.shared.computils.dialogs.HTMLMessageDialog;

import java.awt.Component;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.Status;

public class WarningBranchManager extends BranchManagerDecorator {
    private final Git fGit;
    private final Component fParent;

    public WarningBranchManager(final BranchManager delegate, final Git git, final Component parent) {
        super(delegate);
        fGit = git;
        fParent = parent;
    }

    @Override
    public void switchBranch(final String branch)
            throws GitException {
        // Short-circuits, so with no changes the dialog is never shown; a No answer returns
        // quietly, without switching and without an exception.
        if (!warnAboutChanges() || userWantsToContinue()) {
            super.switchBranch(branch);
        }
    }

    private boolean userWantsToContinue() {
        // LinkedHashMap keeps Yes ahead of No when the map is iterated.
        final Map<String, Option> optionMap = new LinkedHashMap<String, Option>();
        optionMap.put(GitResources.getString("answer.yes"), Option.YES);
        optionMap.put(GitResources.getString("answer.no"), Option.NO);

        final Option answer = (Option) HTMLMessageDialog.showDialog(GitResources.getString("ui.branchManagement.switchBranches"),
                GitResources.getString("ui.branchManagement.switchWithChanges"),
                HTMLMessageDialog.Type.WARNING,
                optionMap,
                Option.NO,
                fParent);

        return answer.equals(Option.YES);
    }

    public boolean warnAboutChanges() throws GitException {
        try {
            final Status status = fGit.status().call();

            // In JGit, added, changed and removed compare the index with HEAD, while modified
            // compares the working files with the index.
            return !status.getAdded().isEmpty() ||
                    !status.getRemoved().isEmpty() ||
                    !status.getChanged().isEmpty() ||
                    !status.getModified().isEmpty();
        } catch (Exception e) {
            // Any failure from the status call, checked or runtime, is wrapped so callers see only
            // GitException.
            throw new GitException(e);
        }
    }

    private enum Option{
        YES,
        NO;
    }
}

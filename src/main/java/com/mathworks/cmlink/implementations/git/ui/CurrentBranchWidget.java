/*
 * Shows the current branch in a label, either as the branch name or as a detached message when
 * HEAD is detached. The branch is looked up once at construction and again on every HEAD change
 * reported by the action set's broadcaster. The lookup runs on the calling thread, and only the
 * label text is set later on the event dispatch thread. Because the constructor is private, create
 * is the only way to build one; it adds the HEAD listener after the constructor has already shown
 * the first value.
 */
package com.mathworks.cmlink.implementations.git.ui;

import com.mathworks.cmlink.implementations.git.branch.BranchManager;
import com.mathworks.cmlink.implementations.git.branch.BranchPointer;
import com.mathworks.cmlink.implementations.git.branch.EventBroadcastingBranchManager;
import com.mathworks.cmlink.implementations.git.customizations.GitActionSet;
import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.cmlink.implementations.git.exception.GitExceptionHandler;
import com.mathworks.cmlink.implementations.git.head.HeadCommitInformationProvider;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.widgets.ComponentBuilder;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.eclipse.jgit.revwalk.RevCommit;

/**
 * Simple label that shows the current branch and updates it whenever
 * a branch switch occurs.
 */
public class CurrentBranchWidget implements ComponentBuilder {

    private final JLabel fRoot;
    /**
     * Held through the plain BranchManager type, since only getCurrentBranch is used.
     */
    private final BranchManager fBranchManager;
    private final GitExceptionHandler fExceptionHandler;
    public static final String NAME = "CurrentBranchLabel";

    private CurrentBranchWidget(final EventBroadcastingBranchManager ebbm, final GitExceptionHandler exceptionHandler) {
        fRoot = new MJLabel();
        fRoot.setName(NAME);
        fExceptionHandler = exceptionHandler;
        fBranchManager = ebbm;
        showCurrentBranch();
    }

    private void handleBranchSwitches(final GitActionSet gitActionSet) {
        gitActionSet.getHeadChangeBroadcaster().add(new HeadCommitInformationProvider.Listener() {
            @Override
            public void headChanged(final RevCommit commit) {
                // Runs on every HEAD change, not only on branch switches, so a new commit on the
                // same branch also triggers a lookup.
                showCurrentBranch();
            }
        });
    }

    public static CurrentBranchWidget create(
            final EventBroadcastingBranchManager branchManager,
            final GitActionSet gitActionSet,
            final GitExceptionHandler exceptionHandler) {
        final CurrentBranchWidget label = new CurrentBranchWidget(branchManager, exceptionHandler);
        label.handleBranchSwitches(gitActionSet);
        return label;
    }

    /**
     * Looks up the branch before posting the update. A lookup failure therefore never reaches the
     * event dispatch thread; it goes to the handler and leaves the previous text in place.
     */
    private void showCurrentBranch() {
        try {
            final BranchPointer currentBranch = fBranchManager.getCurrentBranch();
            // invokeLater returns at once, so the label changes shortly after this method returns,
            // and successive updates are applied in the order they were posted.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    String string;
                    if (currentBranch.isDetached()) {
                        string = GitResources.getString(
                                "ui.branchManagement.section.currentBranch.Detached");
                    } else {
                        string = GitResources.getString(
                                "ui.branchManagement.section.currentBranch.Name", currentBranch.getName());
                    }
                    fRoot.setText(string);
                }
            });
        } catch (GitException e) {
            fExceptionHandler.handle(e);
        }
    }

    @Override
    public JComponent getComponent() {
        return fRoot;
    }
}

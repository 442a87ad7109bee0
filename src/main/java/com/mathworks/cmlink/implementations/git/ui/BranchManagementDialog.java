/*
 * Opens a window for managing Git branches, with a BranchManagementPanel in the centre and help
 * and close buttons at the bottom. The constructor builds everything and then makes the dialog
 * visible, so in blocking mode it returns only after the dialog closes. Before building the panel,
 * it swaps the action set's head-change broadcaster for a
 * ListenerLocalizedHeadCommitInformationProvider wrapping it and records that provider so dispose
 * can release it. Work from the panel goes through an UpdateExecutor over the given worker, while
 * the help button evaluates a documentation command on the shared GitExecutor.
 */
package com.mathworks.cmlink.implementations.git.ui;

import com.mathworks.cmlink.implementations.git.branch.EventBroadcastingBranchManager;
import com.mathworks.cmlink.implementations.git.customizations.GitActionSet;
import com.mathworks.cmlink.implementations.git.exception.GitExceptionHandler;
import com.mathworks.cmlink.implementations.git.head.ListenerLocalizedHeadCommitInformationProvider;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.cmlink.implementations.git.task.GitExecutor;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.toolbox.shared.computils.threads.UpdateExecutor;
import com.mathworks.toolbox.shared.computils.widgets.ButtonLayouts;
import com.mathworks.util.Disposable;
import com.mathworks.util.ResolutionUtils;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class BranchManagementDialog extends MJDialog {

    /**
     * The default size is 800 by 800, scaled by ResolutionUtils for the display.
     */
    private static final int WIDTH = ResolutionUtils.scaleSize(800);
    private static final int HEIGHT = ResolutionUtils.scaleSize(800);
    private static final String NAME = "GIT BRANCH MANAGER WINDOW";

    /**
     * Objects to dispose once the window is disposed; the copy-on-write list keeps iteration in
     * dispose unaffected by additions made meanwhile.
     */
    private final Collection<Disposable> fOnClose = new CopyOnWriteArrayList<Disposable>();

    public BranchManagementDialog(
            final Frame pParent,
            final GitActionSet pGitActionSet,
            final EventBroadcastingBranchManager pBranchManager) {
        // A non-blocking dialog that uses the shared GitExecutor as its worker.
        this(pParent, pGitActionSet, pBranchManager, GitExecutor.getInstance(), false);
    }

    public BranchManagementDialog(
            final Frame pParent,
            final GitActionSet pLooseGitActionSet,
            final EventBroadcastingBranchManager pBranchManager,
            final Executor pWorker,
            final boolean pBlockingMode) {
        super(pParent);
        // Done first so the panel and the help button's handler both use the action set with the
        // localized head-change provider.
        final GitActionSet actionSet = localizeListenerManagement(pLooseGitActionSet);
        final UpdateExecutor worker = new UpdateExecutor(pWorker);
        setTitle(GitResources.getString("ui.customization.branchManagement"));
        // With pBlockingMode true the dialog is modal, so the setVisible(true) at the end blocks
        // the calling thread until the dialog closes.
        setModal(pBlockingMode);
        setName(NAME);
        setSize(WIDTH, HEIGHT);

        final BranchManagementPanel branchPanel = new BranchManagementPanel(actionSet, pBranchManager, worker);
        setLayout(new BorderLayout(5, 5));
        add(branchPanel.getComponent(), BorderLayout.CENTER);
        add(createButtonPanel(actionSet.provideExceptionHandler(branchPanel.getComponent())), BorderLayout.SOUTH);

        setLocationRelativeTo(getParent());
        // Closing from the window frame also goes through the overridden dispose, so the recorded
        // provider is released either way.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setVisible(true);
    }

    /**
     * Returns a copy of the action set that differs only in its head-change broadcaster, a
     * ListenerLocalizedHeadCommitInformationProvider over the original one, and queues that
     * provider in fOnClose.
     */
    private GitActionSet localizeListenerManagement(final GitActionSet pOldActionSet) {
        final ListenerLocalizedHeadCommitInformationProvider headChanges = new ListenerLocalizedHeadCommitInformationProvider(pOldActionSet.getHeadChangeBroadcaster());
        fOnClose.add(headChanges);
        return new GitActionSet(
                pOldActionSet.getGit(),
                pOldActionSet.getApplicationInteractor(),
                headChanges,
                pOldActionSet.getStatusBroadcaster(),
                pOldActionSet.getexternalChangeDetector(),
                pOldActionSet.getProgressMonitor());
    }

    private JPanel createButtonPanel(final GitExceptionHandler pExceptionHandler) {
        return ButtonLayouts.decoratePanelForBottomSection(ButtonLayouts.createSplitPanelForDialogBottom(
                new JButton[] {createHelpButton(pExceptionHandler)},
                new JButton[] {createCloseButton()}));
    }

    private JButton createCloseButton() {
        final JButton button = new MJButton(GitResources.getString("ui.button.close"));
        button.setName("closeDialog");
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent pE) {
                dispose();
            }
        });
        return button;
    }


    @Override
    public void dispose() {
        // The window is disposed first, then each recorded object.
        super.dispose();
        for (final Disposable disposable : fOnClose) {
            disposable.dispose();
        }
    }

    private static JButton createHelpButton(final GitExceptionHandler pExceptionHandler) {
        final JButton button = new MJButton(GitResources.getString("ui.button.help"));
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent pE) {
                // Evaluates the help command off the event thread and waits on the returned
                // future, so a failed evaluation also reaches the exception handler.
                final GitExecutor worker = GitExecutor.getInstance();
                worker.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MvmContext context = MvmContext.get();
                            context.eval(getHelpCode()).get();
                        } catch (Exception e) {
                            pExceptionHandler.handle(e);
                        }
                    }
                });

            }
        });
        return button;
    }

    private static String getHelpCode() {
        // MATLAB command that opens the branch-management help topic through the documentation's
        // help map.
        return "helpview(fullfile(docroot,'matlab','helptargets.map'),'ml_gitbranchmanagement');";
    }
}

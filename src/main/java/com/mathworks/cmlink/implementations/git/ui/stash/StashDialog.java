/*
 * Window for managing stashes: a StashManagementPanel fills the centre, and a close button sits at
 * the bottom next to a progress overview driven by the stash manager's progress controller.
 * Construction also builds a copy of the action set whose head commit information belongs to this
 * dialog alone. It records that provider, the panel and any caller-supplied disposables so that
 * dispose releases all of them. The constructor ends by showing the dialog, so when modal is true
 * it does not return until the dialog closes. Closing by the button or by the window frame both go
 * through dispose.
 */
package com.mathworks.cmlink.implementations.git.ui.stash;

import com.mathworks.cmlink.implementations.git.customizations.GitActionSet;
import com.mathworks.cmlink.implementations.git.exception.GitExceptionHandler;
import com.mathworks.cmlink.implementations.git.head.ListenerLocalizedHeadCommitInformationProvider;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.cmlink.implementations.git.stash.StashManager;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.toolbox.shared.computils.progress.widgets.ProgressOverviewPanel;
import com.mathworks.toolbox.shared.computils.widgets.ButtonLayouts;
import com.mathworks.util.Disposable;
import com.mathworks.util.ResolutionUtils;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.WindowConstants;

public class StashDialog extends MJDialog {
    /**
     * Filled only during construction. The head commit provider is added first, then the panel,
     * then the caller's disposables, and dispose releases them in that order.
     */
    private final Collection<Disposable> fOnClose = new CopyOnWriteArrayList<Disposable>();
    
    /**
     * The base size of 600 by 500 is passed once through ResolutionUtils.scaleSize, when the class
     * is initialized.
     */
    private static final int WIDTH = ResolutionUtils.scaleSize(600);
    private static final int HEIGHT = ResolutionUtils.scaleSize(500);
    private static final String NAME = "STASH MANAGER WINDOW";
    
    public StashDialog(final Frame parent,
                       final GitActionSet actionUtilities,
                       final StashManager stashManager,
                       final boolean modal,
                       final Disposable... onClose) {
        super(parent);
        // Must come before the panel and button panel are built, since both take the localized
        // action set rather than the one passed in.
        final GitActionSet localizedActionUtilities = localizeListenerManagement(actionUtilities);
        final ProgressOverviewPanel progressOverview =
                ProgressOverviewPanel.newInstance(stashManager.getProgressController());
        setTitle(GitResources.getString("ui.customization.manageStash"));
        // Set before setVisible, because the modal flag decides whether that later call blocks.
        setModal(modal);
        setName(NAME);
        setSize(WIDTH, HEIGHT);
        setLayout(new BorderLayout(5, 5));
        
        final StashManagementPanel stashPanel = new StashManagementPanel(stashManager, localizedActionUtilities);
        
        fOnClose.add(stashPanel);
        // When no varargs are passed the array is empty and nothing extra is registered.
        fOnClose.addAll(Arrays.asList(onClose));
        
        final JComponent buttonPanel = createButtonPanel(localizedActionUtilities.provideExceptionHandler());
        
        setLayout(new BorderLayout());
        add(stashPanel.getComponent(), BorderLayout.CENTER);
        final JComponent bottomPanel = ProgressOverviewPanel.createBottomPanelForDialog(buttonPanel, progressOverview);
        add(bottomPanel, BorderLayout.SOUTH);
        // Placed after setSize, because positioning relative to the parent uses the dialog's
        // current size.
        setLocationRelativeTo(getParent());
        // DISPOSE_ON_CLOSE makes the frame's close control call the overridden dispose, so the
        // cleanup runs on that path too.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Kept last so the dialog is fully built before it appears; for a modal dialog this call
        // returns only after the dialog closes.
        setVisible(true);
    }
    
    /**
     * Places the single close button in the standard bottom-of-dialog button layout.
     */
    private JComponent createButtonPanel(GitExceptionHandler exceptionHandler) {
        final JButton closeDialog = createCloseButton();
        final JComponent crudButtonPanel = ButtonLayouts.createPanelForDialogBottom(closeDialog);
        return crudButtonPanel;
    }

    private JButton createCloseButton() {
        final JButton closeDialog = new MJButton(GitResources.getString("ui.button.close"));
        closeDialog.setName("closeDialog");
        closeDialog.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent event) {
                // Calls the overridden dispose, so the close button releases the same resources as
                // closing the window.
                dispose();      
            }
        });

        return closeDialog;
    }

    @Override
    public void dispose() {
        // The window is released first, then each registered disposable in the order it was added.
        super.dispose();
        
        for (final Disposable disposable : fOnClose) {
            disposable.dispose();
        }
    }

    /**
     * Gives the dialog its own head commit provider, built on the shared head-change broadcaster
     * and registered in fOnClose so it is released with the dialog; the other five parts of the
     * action set are reused as they are.
     */
    private GitActionSet localizeListenerManagement(final GitActionSet actionSet) {
        final ListenerLocalizedHeadCommitInformationProvider headCommitInformation =
                new ListenerLocalizedHeadCommitInformationProvider(actionSet.getHeadChangeBroadcaster());
        fOnClose.add(headCommitInformation);

        return new GitActionSet(actionSet.getGit(),
                                actionSet.getApplicationInteractor(),
                                headCommitInformation,
                                actionSet.getStatusBroadcaster(),
                                actionSet.getexternalChangeDetector(),
                                actionSet.getProgressMonitor());
    }
}

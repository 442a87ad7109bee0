/*
 * Switches between a plain "no stashes" label and a full stash browser, depending on whether the
 * stash manager reports any stashes. The browser stacks a selection widget above a panel holding a
 * stash info viewer and a patch viewer. The selection widget's broadcasts drive both viewers.
 * Stash selections are turned into commit selections for the patch viewer. The view is chosen once
 * at construction and again on every stash-list change. Instances are made through newInstance,
 * which registers that listener.
 */
package com.mathworks.cmlink.implementations.git.ui.stash;

import com.mathworks.cmlink.implementations.git.customizations.GitActionSet;
import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.cmlink.implementations.git.stash.StashManager;
import com.mathworks.cmlink.implementations.git.ui.BranchBrowser;
import com.mathworks.cmlink.implementations.git.ui.patch.PatchViewerWidget;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.widgets.SwitchableView;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;
import java.util.concurrent.Executor;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.eclipse.jgit.revwalk.RevCommit;

public class StashesViewer
    implements ComponentBuilder {
    private final SwitchableView fSwitchableView = new SwitchableView();
    private final JComponent fStashesView;
    private final JComponent fNoStashesView;

    /**
     * Private so instances come only from newInstance. There the change listener is registered
     * only after construction has finished.
     */
    private StashesViewer(StashManager aStashManager, GitActionSet aGitActionSet, Executor aExecutor) {
        fStashesView = createStashesView(aStashManager, aGitActionSet, aExecutor);
        fNoStashesView = createNoStashesView();

        // Picks the initial view. The swap itself is queued on the event thread.
        updateView(aStashManager);
    }

    private static JComponent createNoStashesView() {
        JComponent root = new MJPanel(new BorderLayout());

        JComponent noStashes = new MJLabel(GitResources.getString("ui.stash.noStashes"));
        noStashes.setName("ui.stash.noStashes");
        root.add(noStashes, BorderLayout.NORTH);

        return root;
    }

    public static StashesViewer newInstance(final StashManager aStashManager,
                                            GitActionSet aGitActionSet,
                                            Executor aExecutor) {
        final StashesViewer stashesViewer = new StashesViewer(aStashManager, aGitActionSet, aExecutor);
        // Each stash-list change re-checks emptiness and may swap between the two views.
        aStashManager.add(new StashManager.Listener() {
            @Override
            public void stashListChanged() {
                stashesViewer.updateView(aStashManager);
            }
        });

        return stashesViewer;
    }

    /**
     * Reads the stash list on the calling thread and swaps the view on the event thread. The flag
     * is copied to a final local so the anonymous runnable can capture it.
     */
    private void updateView(StashManager aStashManager) {
        boolean stashListEmpty;
        try {
            stashListEmpty = aStashManager.getStashList().isEmpty();
        } catch (GitException e) {
            // A failed read counts as not empty, so the stashes view stays shown rather than the
            // "no stashes" label.
            stashListEmpty = false;
        }

        final boolean finalStashListEmpty = stashListEmpty;
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                fSwitchableView.setCurrentView(finalStashListEmpty ? fNoStashesView : fStashesView);
                fSwitchableView.getComponent().repaint();
            }
        });
    }

    private JComponent createStashesView(StashManager aStashManager, GitActionSet aGitActionSet, Executor aExecutor) {
        StashSelectionWidget selectionWidget = new StashSelectionWidget(aStashManager, aGitActionSet, aExecutor);
        // Subscribes the selection widget to stash-list changes. Without this call it would keep
        // the list it loaded at construction.
        selectionWidget.start();

        JComponent selectedStashView = createSelectedStashView(selectionWidget, aGitActionSet);

        JPanel container = new MJPanel(new BorderLayout());

        GroupLayout groupLayout = new GroupLayout(container);
        container.setLayout(groupLayout);
        groupLayout.setHorizontalGroup(
            groupLayout.createParallelGroup()
                       .addComponent(selectionWidget.getComponent())
                       .addComponent(selectedStashView)
        );
        groupLayout.setVerticalGroup(
            groupLayout.createSequentialGroup()
                       .addComponent(selectionWidget.getComponent(),
                                     GroupLayout.PREFERRED_SIZE,
                                     GroupLayout.PREFERRED_SIZE,
                                     GroupLayout.PREFERRED_SIZE)
                       .addComponent(selectedStashView)
        );

        return container;
    }

    private JComponent createSelectedStashView(SelectedStashListener.Broadcaster aSelectionBroadcaster,
                                               GitActionSet aGitActionSet) {
        JPanel selectedStashView = new MJPanel();

        GroupLayout rootLayout = new GroupLayout(selectedStashView);
        selectedStashView.setLayout(rootLayout);

        final PatchViewerWidget patchViewerWidget = new PatchViewerWidget(aGitActionSet,
                                                                          new StashPatchGenerator(aGitActionSet),
                                                                          true);
        patchViewerWidget.getComponent().setBorder(BorderFactory.createEtchedBorder());
        // The adapter feeds each selected stash's commit to the patch viewer, so selecting a stash
        // shows its changes.
        aSelectionBroadcaster.add(convertToStashSelectionListener(patchViewerWidget.getCommitSelectionListener()));
        aSelectionBroadcaster.add(new SelectedStashListener() {
            @Override
            public void selected(StashManager.StashObject aStashObject) {
                // Hides the patch viewer while no stash is selected, for example after the list
                // becomes empty and null is broadcast.
                patchViewerWidget.getComponent().setVisible(aStashObject != null);
            }
        });

        rootLayout.setAutoCreateGaps(true);

        // The info viewer subscribes to the same broadcaster, so it follows the same selection as
        // the patch viewer.
        JComponent infoViewer = SelectedStashInfoViewer.newInstanceFor(aSelectionBroadcaster).getComponent();
        rootLayout.setHorizontalGroup(
            rootLayout.createParallelGroup()
                      .addComponent(infoViewer)
                      .addComponent(patchViewerWidget.getComponent())
        );
        rootLayout.setVerticalGroup(
            rootLayout.createSequentialGroup()
                      .addComponent(infoViewer,
                                    GroupLayout.PREFERRED_SIZE,
                                    GroupLayout.PREFERRED_SIZE,
                                    GroupLayout.PREFERRED_SIZE)
                      .addComponent(patchViewerWidget.getComponent())
        );

        selectedStashView.add(patchViewerWidget.getComponent(),
                              BorderLayout.CENTER);

        return selectedStashView;
    }

    private static SelectedStashListener convertToStashSelectionListener(final BranchBrowser.SelectionListener aCommitSelectionListener) {
        return new SelectedStashListener() {
            @Override
            public void selected(StashManager.StashObject aStashObject) {
                // A null stash maps to a null commit, so clearing the selection also clears the
                // patch viewer. The second argument is always passed as null.
                RevCommit commit = aStashObject == null ? null : aStashObject.getCommit();
                aCommitSelectionListener.commitSelected(commit, null);
            }
        };
    }

    @Override
    public JComponent getComponent() {
        return fSwitchableView.getComponent();
    }
}

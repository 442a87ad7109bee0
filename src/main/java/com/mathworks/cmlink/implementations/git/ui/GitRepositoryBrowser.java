/*
 * Builds the Git repository browser panel: a branch row (label, branch selector, switch and merge
 * buttons, and a drop-down holding a delete item) above a split pane with the branch view on the
 * left and commit details over a patch view on the right. One BranchSelectionModel is shared by
 * the selector, the branch controls and a listener that points the BranchBrowser at the chosen
 * branch. Head changes and tag list changes make the branch view refresh on the Swing event
 * thread. Commits selected in the branch view reach the patch viewer through a listener the
 * constructor registers. The constructor wires and lays out every widget, then loads the selection
 * model once on the background executor.
 */
package com.mathworks.cmlink.implementations.git.ui;

import com.mathworks.cmlink.implementations.git.branch.BranchPointer;
import com.mathworks.cmlink.implementations.git.branch.EventBroadcastingBranchManager;
import com.mathworks.cmlink.implementations.git.customizations.GitActionSet;
import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.cmlink.implementations.git.exception.GitExceptionHandler;
import com.mathworks.cmlink.implementations.git.head.HeadCommitInformationProvider;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.cmlink.implementations.git.tag.EventBroadcastingTagManager;
import com.mathworks.cmlink.implementations.git.ui.branchcontrol.BranchControlWidgetFactory;
import com.mathworks.cmlink.implementations.git.ui.branchcontrol.implementations.ConfirmingDeleteBranchControl;
import com.mathworks.cmlink.implementations.git.ui.branchcontrol.implementations.MergeBranchControl;
import com.mathworks.cmlink.implementations.git.ui.branchcontrol.implementations.TrackingBranchProvidingSwitchControl;
import com.mathworks.cmlink.implementations.git.ui.patch.PatchViewerWidget;
import com.mathworks.cmlink.implementations.git.ui.patch.RevCommitViewerWidget;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.toolbox.cmlinkutils.widgets.DropDownControl;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.Executor;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

import org.eclipse.jgit.revwalk.RevCommit;

class GitRepositoryBrowser implements ComponentBuilder {
    private final JComponent fRootComponent;

    private final BranchBrowser          fBranchBrowser;
    private final RevCommitViewerWidget  fRevCommitViewerWidget;
    private final PatchViewerWidget      fPatchViewWidget;
    private final BranchSelectorWidget   fBranchSelectorWidget;
    private final JComponent             fBranchSwitchingWidget;
    private final JComponent             fBranchMergingWidget;
    private final DropDownControl        fExtraBranchControls;

    GitRepositoryBrowser(final GitActionSet actionSet,
                         EventBroadcastingBranchManager branchManager,
                         EventBroadcastingTagManager tagManager,
                         final GitExceptionHandler exceptionHandler,
                         Executor backgroundExecutor) {
        
        // This single selection model is shared by the selector widget, the control factory and
        // the branch view listener, so a choice made in the selector drives all of them.
        final BranchSelectionModel branchSelectionModel = BranchSelectionModel.provide(branchManager, actionSet, false, exceptionHandler);
        fBranchSelectorWidget = new BranchSelectorWidget(branchSelectionModel);

        final BranchControlWidgetFactory widgetFactory = new BranchControlWidgetFactory(branchSelectionModel, branchManager, exceptionHandler, backgroundExecutor);
        // The switch and merge controls become buttons built by the same factory, so both act on
        // the same selection model, branch manager and executor; the switch control is also handed
        // the selector's component.
        fBranchSwitchingWidget = widgetFactory.asButton(new TrackingBranchProvidingSwitchControl(actionSet, fBranchSelectorWidget.getComponent()));
        fBranchMergingWidget   = widgetFactory.asButton(new MergeBranchControl());

        // The drop-down holds exactly one menu item, the confirming delete control.
        fExtraBranchControls = new DropDownControl(Collections.singleton(
            widgetFactory.asMenuItem(new ConfirmingDeleteBranchControl(actionSet, fBranchSelectorWidget.getComponent()))
        ));

        // The branch browser must be assigned here, because the revision viewer, the patch
        // listener, the tag listener's refresh and layoutPanel all read fBranchBrowser.
        fBranchBrowser = provideSelectionLinkedBranchView(actionSet, branchSelectionModel, exceptionHandler);
        handleTagUpdates(tagManager, exceptionHandler);
        
        fRevCommitViewerWidget = RevCommitViewerWidget.provideFor(fBranchBrowser, actionSet);
        fPatchViewWidget       = new PatchViewerWidget(actionSet);
        // Registering the patch viewer's listener makes commits selected in the branch view appear
        // in the patch pane.
        fBranchBrowser.add(fPatchViewWidget.getCommitSelectionListener());

        // Layout comes last because layoutPanel and createBranchSelectionArea read every widget
        // field, including the switch button's preferred height.
        fRootComponent = layoutPanel();
        
        // The first load of the selection model runs off the calling thread, so the constructor
        // returns without waiting for it; a GitException is passed to the handler rather than
        // thrown.
        backgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    branchSelectionModel.refresh();
                } catch (GitException e) {
                    exceptionHandler.handle(e);
                }
            }
        });
    }
    
    /**
     * Creates the branch view over the action set's Git object and subscribes it to selection and
     * head-change events; nothing here is registered on the browser instance, so it can be static.
     */
    private static BranchBrowser provideSelectionLinkedBranchView(final GitActionSet actionSet, final BranchSelectionModel selectionModel, final GitExceptionHandler exceptionHandler) {
        final BranchBrowser branchBrowserWidget = new BranchBrowser(actionSet.getGit());
        
        selectionModel.add(new BranchSelectionModel.SelectionListener() {
            @Override
            public void branchSelected(BranchPointer latestSelection) {
                // A null selection is ignored, so the view keeps showing the previously chosen
                // branch.
                if (latestSelection == null) {
                    return;
                }
                // Chooses the revision to show: a virtual pointer gives null, a detached one gives
                // "HEAD", and any other gives its own name, so a branch named "main" is shown as
                // "main".
                String selectedRevision = latestSelection.isVirtual() ? null :
                                          latestSelection.isDetached() ? "HEAD" :
                                                                         latestSelection.getName();
                
                try {
                    branchBrowserWidget.changeBranch(selectedRevision);
                } catch (GitException e) {
                    exceptionHandler.handle(e);
                }
            }

            @Override
            public void branchesChanged(Collection<BranchPointer> collection, BranchPointer activeCheckout) { /* Do nothing */ }
        });

        // The refresh is posted with invokeLater, so it runs on the Swing event thread whatever
        // thread broadcasts the head change; the new commit itself is not used.
        actionSet.getHeadChangeBroadcaster().add(new HeadCommitInformationProvider.Listener() {
            @Override
            public void headChanged(RevCommit ignored) {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            branchBrowserWidget.refresh();
                        } catch (GitException e) {
                            exceptionHandler.handle(e);
                        }
                    }
                });
            }
        });
        
        return branchBrowserWidget;
    }

    /**
     * Instance method because the listener reads fBranchBrowser when it fires; it is called only
     * after that field is set. Each tag list change queues one refresh on the event thread.
     */
    private void handleTagUpdates(EventBroadcastingTagManager tagManager, final GitExceptionHandler exceptionHandler) {
        tagManager.add(new EventBroadcastingTagManager.Listener() {
            @Override
            public void tagListChanged() {
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            fBranchBrowser.refresh();
                        } catch (GitException e) {
                            exceptionHandler.handle(e);
                        }
                    }
                });
            }
        });
    }

    /**
     * Unlike the listener-driven refreshes, this one passes a GitException on to the caller.
     */
    public void refresh() throws GitException {
        fBranchBrowser.refresh();
    }

    private JComponent layoutPanel() {
        final JPanel panel = new MJPanel(new BorderLayout());

        final JScrollPane scrollablePathViewer = new MJScrollPane(fBranchBrowser.getComponent());
        // The scroll viewport takes the branch view's background so any area the view does not
        // cover matches it.
        scrollablePathViewer.getViewport().setBackground(fBranchBrowser.getComponent().getBackground());
        
        final JSplitPane commitSplitPane = new MJSplitPane(JSplitPane.VERTICAL_SPLIT, fRevCommitViewerWidget.getComponent(), fPatchViewWidget.getComponent());
        // A proportional divider location is worked out from the pane's size at the time of this
        // call.
        commitSplitPane.setDividerLocation(0.33d);

        final JSplitPane splitPane = new MJSplitPane(JSplitPane.HORIZONTAL_SPLIT, scrollablePathViewer, commitSplitPane);
        splitPane.setDividerLocation(0.5d);
        panel.add(splitPane, BorderLayout.CENTER);
        panel.setOpaque(true);

        final JComponent branchSelectionArea = createBranchSelectionArea();

        // The root stacks the branch row over the main panel: the parallel horizontal group gives
        // both the full width, and the row is fixed at its preferred height so the panel takes the
        // remaining height.
        final JPanel root = new MJPanel();
        final GroupLayout layout = new GroupLayout(root);
        layout.setAutoCreateGaps(true);
        root.setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup()
                                        .addComponent(branchSelectionArea)
                                        .addComponent(panel));
        layout.setVerticalGroup(layout.createSequentialGroup()
                                      .addComponent(branchSelectionArea, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                      .addComponent(panel));
        
        return root;
    }
    
    /**
     * Builds the single row of branch controls.
     */
    private JComponent createBranchSelectionArea() {
        final JPanel panel = new MJPanel();
        final GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);

        final MJLabel label = new MJLabel(GitResources.getString("ui.branches"));

        // The switch button's preferred height is used as min, preferred and max for the switch,
        // merge and drop-down controls, so all three get the same height.
        final int buttonHeight = fBranchSwitchingWidget.getPreferredSize().height;

        // Flexible unrelated gaps above and below the label centre it vertically; the other
        // controls are centred in the row.
        layout.setVerticalGroup(layout.createParallelGroup()
                                      .addGroup(layout.createSequentialGroup()
                                                      .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                      .addComponent(label)
                                                      .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                      .addComponent(fBranchSelectorWidget.getComponent(), GroupLayout.Alignment.CENTER, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                      .addComponent(fBranchSwitchingWidget,               GroupLayout.Alignment.CENTER, buttonHeight,             buttonHeight,             buttonHeight)
                                      .addComponent(fBranchMergingWidget,                 GroupLayout.Alignment.CENTER, buttonHeight,             buttonHeight,             buttonHeight)
                                      .addComponent(fExtraBranchControls,                 GroupLayout.Alignment.CENTER, buttonHeight,             buttonHeight,             buttonHeight)
        );
        // The selector's minimum of 0 and maximum of Integer.MAX_VALUE let it absorb any width
        // change, while the label and buttons stay at their preferred widths.
        layout.setHorizontalGroup(layout.createSequentialGroup()
                                        .addComponent(label, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(fBranchSelectorWidget.getComponent(), 0, GroupLayout.PREFERRED_SIZE, Integer.MAX_VALUE)
                                        .addComponent(fBranchSwitchingWidget, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(fBranchMergingWidget,   GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(fExtraBranchControls,   GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
        );
        return panel;
    }

    /**
     * Forwards to the branch view, so callers get the same commit selection events as the patch
     * viewer.
     */
    public void add(BranchBrowser.SelectionListener listener) {
        fBranchBrowser.add(listener);
    }

    @Override
    public JComponent getComponent()  {
        return fRootComponent;
    }
}

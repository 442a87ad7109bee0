/*
 * Shows a dialog in which the user picks a revision of the chosen repository URL, and returns that
 * choice through the static getUserSelectedRevision. The choice is either HEAD, through a radio
 * button, or one specific revision from a revision viewer. The radio button and the viewer stay in
 * step through fSelectedTargetRevision. A selection in the viewer replaces it with the first
 * selected revision and deselects the radio button, while clicking the radio button resets it to
 * HEAD and clears the viewer's selection model. OkAction clears the cancelled flag before hiding
 * the dialog, and getUserSelectedRevision reads both fields once setVisible(true) has returned.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors.externals.creation;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.implementations.svncore.resources.SVNResources;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.ui.dialog.CMLinkDialog;
import com.mathworks.cmlink.util.ui.revision.AdviceLabel;
import com.mathworks.cmlink.util.ui.revision.RevisionSelectionModel;
import com.mathworks.cmlink.util.ui.revision.RevisionViewer;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.toolbox.shared.computils.widgets.OkCancelPanel;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class RepositoryRevisionSelectorDialog
{
    /**
     * Default and minimum dialog sizes are given as 800 and 200 pixel squares and passed through
     * ResolutionUtils.scaleSize.
     */
    private static final Dimension DEFAULT_SIZE = new Dimension(ResolutionUtils.scaleSize(800), ResolutionUtils.scaleSize(800));
    private static final Dimension MINIMUM_SIZE = new Dimension(ResolutionUtils.scaleSize(200), ResolutionUtils.scaleSize(200));
    private final RevisionSelectionModel fRevisionSelectionModel;
    private JDialog fDialog;
    /**
     * Starts true, so the result counts as cancelled unless OkAction runs; closing the dialog any
     * other way makes getUserSelectedRevision return null.
     */
    private volatile boolean fIsCancelled = true;
    /**
     * Starts at HEAD, which matches the radio button being selected when the dialog opens; the
     * selection listener or the radio button's action replaces it.
     */
    private volatile SelectedTargetRevision fSelectedTargetRevision = SelectedTargetRevision.headRevision();

    /**
     * Builds every component and lays them out; the selection listener is registered last, once
     * the HeadSelectorWidget it updates exists.
     */
    private RepositoryRevisionSelectorDialog(RevisionSelectionModel revisionSelectionModel, SelectedRepository selectedRepository, ApplicationInteractor applicationInteractor, InternalCMAdapter internalCMAdapter)
    {
        fRevisionSelectionModel = revisionSelectionModel;
        fDialog = new CMLinkDialog(applicationInteractor, SVNResources.getString("svnprop.ui.external.repository.selectionDialog.title"));
        fDialog.setName("revisionSelectorDialog");
        fDialog.setMinimumSize(MINIMUM_SIZE);
        fDialog.setSize(DEFAULT_SIZE);
        String rawURL = selectedRepository.getRawURL();
        MJLabel subTitle = new MJLabel(SVNResources.getString("svnprop.ui.external.repository.selectionDialog.subTitle", rawURL));
        AdviceLabel adviceLabel = new AdviceLabel(SVNResources.getString("svnprop.ui.external.repository.selectionDialog.advice"));
        RevisionViewer viewer = new RevisionViewer(revisionSelectionModel, false, internalCMAdapter, applicationInteractor);
        OkCancelPanel okCancelPanel = new OkCancelPanel(new OkAction(), new CancelAction());
        // Declared final because the anonymous selection listener below calls its update method.
        final HeadSelectorWidget headSelectorWidget = new HeadSelectorWidget();
        layout(subTitle, headSelectorWidget, adviceLabel, viewer, okCancelPanel);
        revisionSelectionModel.add(new RevisionSelectionModel.SelectionListener()
        {
            @Override
            public void revisionsSelected(Collection<Revision> revisions)
            {
                // Only the first revision is kept: if the viewer reports revisions 12 and 15 in
                // that order, the target becomes 12. An empty collection means nothing is
                // selected, which falls back to HEAD.
                Iterator<Revision> iterator = revisions.iterator();
                if(iterator.hasNext())
                {
                    RepositoryRevisionSelectorDialog.this.fSelectedTargetRevision = new SelectedTargetRevision(false, iterator.next());
                }
                else
                {
                    RepositoryRevisionSelectorDialog.this.fSelectedTargetRevision = SelectedTargetRevision.headRevision();
                }
                headSelectorWidget.update();
            }
        });
    }

    private boolean isCancelled()
    {
        return fIsCancelled;
    }


    private class HeadSelectorWidget implements ComponentBuilder
    {
        private final JRadioButton fWidget;

        /**
         * Runs while fSelectedTargetRevision still holds its HEAD initial value, so the closing
         * update() call starts the button selected.
         */
        private HeadSelectorWidget()
        {
            fWidget = new MJRadioButton(SVNResources.getString("svnprop.ui.external.repository.selectionDialog.headSelection"));
            fWidget.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // Sets HEAD first, then clears the viewer by selecting an empty list of
                    // revisions.
                    fSelectedTargetRevision = SelectedTargetRevision.headRevision();
                    fRevisionSelectionModel.selectRevisions(new ArrayList<Revision>());
                }
            });
            update();
        }

        /**
         * Makes the radio button match fSelectedTargetRevision: selected when the target is HEAD,
         * deselected when a specific revision is chosen. The isSelected check skips setting a
         * selection that already holds.
         */
        private void update()
        {
            final boolean selectHead = fSelectedTargetRevision.isLatest();
            if(!fWidget.isSelected() && selectHead)
            {
                fWidget.setSelected(true);
            }
            if(!selectHead)
            {
                fWidget.setSelected(false);
            }
        }

        public JComponent getComponent()
        {
            return fWidget;
        }
    }

    /**
     * All five rows share one parallel horizontal group, so they span the dialog's width.
     * Vertically they are stacked in order, and every row except the revision viewer is fixed at
     * its preferred height, so the viewer takes any extra height when the dialog is resized.
     */
    private void layout(JComponent subtitleComponent, ComponentBuilder headSelector, ComponentBuilder advice, ComponentBuilder revisionViewer, ComponentBuilder okCancelPanel)
    {
        fDialog.setLayout(new BorderLayout());
        JPanel panel = new MJPanel();
        fDialog.add(panel, BorderLayout.CENTER);
        GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        layout.setHorizontalGroup(
                layout.createParallelGroup()
                    .addComponent(subtitleComponent)
                    .addComponent(headSelector.getComponent())
                    .addComponent(advice.getComponent())
                    .addComponent(revisionViewer.getComponent())
                    .addComponent(okCancelPanel.getComponent())
        );
        layout.setVerticalGroup(
                layout.createSequentialGroup()
                    .addComponent(subtitleComponent,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE)
                    .addComponent(headSelector.getComponent(),  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE)
                    .addComponent(advice.getComponent(),  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE)
                    .addComponent(revisionViewer.getComponent())
                    .addComponent(okCancelPanel.getComponent(),  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE)
        );
    }

    /**
     * Wraps the given revisions in a new selection model and opens a fresh dialog. It returns null
     * when the user did not confirm with OK; otherwise it returns the selected target, which is
     * HEAD when no revision was picked.
     */
    public static SelectedTargetRevision getUserSelectedRevision(Collection<Revision> revisions, SelectedRepository selectedRepository, ApplicationInteractor applicationInteractor, InternalCMAdapter internalCMAdapter)
    {
        RevisionSelectionModel revisionSelectionModel = new RevisionSelectionModel(revisions);
        RepositoryRevisionSelectorDialog dialog = new RepositoryRevisionSelectorDialog(revisionSelectionModel, selectedRepository, applicationInteractor, internalCMAdapter);
        dialog.fDialog.setVisible(true);
        if(dialog.isCancelled())
        {
            return null;
        }
        return dialog.fSelectedTargetRevision;
    }


    private class OkAction implements Runnable
    {
        @Override
        public void run()
        {
            // Cleared before hiding, so the flag is already false when getUserSelectedRevision
            // reads it.
            fIsCancelled = false;
            hide();
        }
    }

    private class CancelAction implements Runnable
    {
        @Override
        public void run()
        {
            // Leaves fIsCancelled true, so getUserSelectedRevision returns null.
            hide();
        }
    }

    private void hide()
    {
        fDialog.setVisible(false);
    }
}

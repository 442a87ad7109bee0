/*
 * Lets the user choose one revision of a file and brings the file to that revision through the
 * adapter. performInteractiveRevert lists the revisions, and interactivelyGetRevisions runs
 * getSelectedRevision inside SwingUtilities.invokeAndWait. The chosen revision comes back as a
 * one-entry map from file to revision, which is handed to cmAdapter.getRevision. An empty map
 * means the user cancelled, so nothing is fetched and false is returned. The select button sets
 * fPerformRevert before hiding the dialog, and getSelectedRevision reads it after setVisible(true)
 * returns.
 */
package com.mathworks.cmlink.util.ui.dialog.revisions;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.resources.CMUtilResources;
import com.mathworks.cmlink.util.ui.dialog.CMLinkDialog;
import com.mathworks.cmlink.util.ui.revision.AdviceLabel;
import com.mathworks.cmlink.util.ui.revision.RevisionSelectionModel;
import com.mathworks.cmlink.util.ui.revision.RevisionViewer;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.widgets.ButtonLayouts;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class RevertToRevisionDialog extends CMLinkDialog {
    private static final Dimension DEFAULT_SIZE = new Dimension(800, 800);
    private static final Dimension MINIMUM_SIZE = new Dimension(200, 200);

    /**
     * Only the select button sets this. Cancel or closing the window leaves it false, and
     * getSelectedRevision then returns null.
     */
    private volatile boolean fPerformRevert = false;

    private RevertToRevisionDialog(final ApplicationInteractor applicationInteractor,
                                   final File file,
                                   final RevisionSelectionModel revisionSelectionModel,
                                   final InternalCMAdapter cmAdapter) {
        // The title is not formatted with the file name; the name appears only in the advice
        // label.
        super(applicationInteractor, CMUtilResources.getString("explorer.revision.selector.revert.dialog.title"));
        setName("revisionSelectorDialog");
        setSize(DEFAULT_SIZE);
        setMinimumSize(MINIMUM_SIZE);
        createGUI(file, revisionSelectionModel, cmAdapter, applicationInteractor);
    }

    private void createGUI(final File file,
                           final RevisionSelectionModel revisionSelectionModel,
                           final InternalCMAdapter cmAdapter,
                           final ApplicationInteractor applicationInteractor) {
        final AdviceLabel label = new AdviceLabel(CMUtilResources.getString("explorer.revision.selector.revert.dialog.adviceSingleFile", file.getName()));
        // Uses the three-argument RevisionViewer constructor, while the compare and log dialogs
        // pass an extra true.
        final RevisionViewer revisionViewer = new RevisionViewer(revisionSelectionModel, cmAdapter, applicationInteractor);
        final JPanel buttonPanel = ButtonLayouts.createPanelForDialogBottom(new JButton[] {
                createSelectButton(revisionSelectionModel),
                createCancelButton()
        });
        final JPanel panel = new MJPanel();
        final GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        // The label may shrink to zero width or widen without limit, so its text does not set the
        // dialog width.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                       .addComponent(label.getComponent(), 0, GroupLayout.PREFERRED_SIZE, Integer.MAX_VALUE)
                                       .addComponent(revisionViewer.getComponent())
                                       .addComponent(buttonPanel));
        // The label and buttons keep their preferred heights, so extra height goes to the revision
        // viewer.
        layout.setVerticalGroup(layout.createSequentialGroup()
                                     .addComponent(label.getComponent(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                     .addComponent(revisionViewer.getComponent())
                                     .addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE));
        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);
    }

    public JButton createCancelButton() {
        final JButton button = new MJButton(CMUtilResources.getString("ui.button.cancel"));
        button.setName("cancel");
        button.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                // Hides the dialog without setting fPerformRevert, which getSelectedRevision
                // treats as no choice.
                setVisible(false);
            }
        });
        return button;
    }

    public JButton createSelectButton(final RevisionSelectionModel revisionSelectionModel) {
        final JButton button = new MJButton(CMUtilResources.getString("explorer.revision.selector.revert.dialog.select"));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                fPerformRevert = true;
                setVisible(false);
            }
        });
        // Disabled until the listener reports a selection. After that, any non-empty selection
        // enables it, including several revisions. In that case only the first revision the
        // selection's iterator yields is used.
        button.setEnabled(false);
        button.setName("submit");
        revisionSelectionModel.add(new RevisionSelectionModel.SelectionListener() {
            public void revisionsSelected(final Collection<Revision> selectedRevisions) {
                button.setEnabled(!selectedRevisions.isEmpty());
            }
        });
        return button;
    }


    /**
     * Returns null when the dialog closes without the select button or with nothing selected.
     * Otherwise it returns the first revision from the selection's iterator, which is the only one
     * when a single revision is selected.
     */
    public static Revision getSelectedRevision(final ApplicationInteractor applicationInteractor,
                                                        final File file,
                                                        final Collection<Revision> revisions,
                                                        final InternalCMAdapter cmAdapter) {
        final RevisionSelectionModel selectionModel = new RevisionSelectionModel(revisions);
        final RevertToRevisionDialog dialog = new RevertToRevisionDialog(applicationInteractor,
                                                                         file,
                                                                         selectionModel,
                                                                         cmAdapter);
        dialog.setVisible(true);
        final Collection<Revision> selectedRevisions = selectionModel.getSelectedRevisions();
        // The selection is checked along with the flag, so iterator().next() is never called on an
        // empty collection.
        if (dialog.fPerformRevert && !selectedRevisions.isEmpty()) {
            return selectedRevisions.iterator().next();
        }
        return null;
    }

    /**
     * Returns true only when a revision was chosen and getRevision was called, and false when the
     * user cancelled. Any ConfigurationManagementException declared by the adapter calls passes
     * straight to the caller.
     */
    public static boolean performInteractiveRevert(final File file,
                                                   final ApplicationInteractor applicationInteractor,
                                                   final InternalCMAdapter cmAdapter) throws ConfigurationManagementException {

        final Collection<Revision> revisions = cmAdapter.listRevisions(file);
        final Map<File, Revision> fileRevisionMap = interactivelyGetRevisions(applicationInteractor,
                                                                              file,
                                                                              revisions,
                                                                              cmAdapter);
        if (fileRevisionMap.isEmpty()) {
            return false;
        }
        // The map holds exactly one entry: this file mapped to the chosen revision.
        cmAdapter.getRevision(fileRevisionMap);
        return true;
    }

    /**
     * Calling this on the event dispatch thread makes SwingUtilities.invokeAndWait throw an Error.
     * It returns an empty map on cancel and a one-entry map otherwise.
     */
    public static Map<File, Revision> interactivelyGetRevisions(final ApplicationInteractor applicationInteractor,
                                                                final File file,
                                                                final Collection<Revision> revisions,
                                                                final InternalCMAdapter cmAdapter) throws ConfigurationManagementException {
        final Map<File, Revision> fileRevisionMap = new HashMap<File, Revision>();
        // Starts out holding the empty outer map, which is the value returned when the user
        // cancels.
        final AtomicReference<Map<File, Revision>> selectedRevisionsReference = new AtomicReference<Map<File, Revision>>(fileRevisionMap);

        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    final Revision revision = getSelectedRevision(applicationInteractor,
                                                                  file,
                                                                  revisions,
                                                                  cmAdapter);
                    // Returning early leaves the reference holding the empty map.
                    if (revision == null) {
                        return;
                    }
                    // A new map is built here instead of filling the outer one; this local shadows
                    // the outer variable of the same name.
                    final Map<File, Revision> fileRevisionMap = new HashMap<File, Revision>();
                    fileRevisionMap.put(file, revision);
                    selectedRevisionsReference.set(fileRevisionMap);
                }
            });
        } catch (final InvocationTargetException e) {
            // SwingUtilities.invokeAndWait delivers anything thrown inside the runnable as
            // InvocationTargetException. That exception, like an interrupt, is rethrown as
            // ConfigurationManagementException.
            throw new ConfigurationManagementException(e);
        } catch (final InterruptedException e) {
            throw new ConfigurationManagementException(e);
        }
        return selectedRevisionsReference.get();
    }
}

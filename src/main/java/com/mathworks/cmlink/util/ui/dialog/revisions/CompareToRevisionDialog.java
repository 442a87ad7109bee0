/*
 * Lets the user pick revisions of one file and then runs a comparison of them.
 * performInteractiveComparison lists the file's revisions on the calling thread and runs
 * getRevisionsForComparison through AWTUtilities.invokeAndWait. That method builds a
 * RevisionSelectionModel shared by the viewer and the buttons, shows the dialog, and reads the
 * fPerformComparison flag once setVisible(true) returns. Listeners on the model enable each
 * compare button only for the selection size it handles. The returned selection, empty on cancel,
 * is passed to the FileRevisionDifferencer.
 */
package com.mathworks.cmlink.util.ui.dialog.revisions;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.util.differencing.FileRevisionDifferencer;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.resources.CMUtilResources;
import com.mathworks.cmlink.util.ui.dialog.CMLinkDialog;
import com.mathworks.cmlink.util.ui.revision.AdviceLabel;
import com.mathworks.cmlink.util.ui.revision.RevisionSelectionModel;
import com.mathworks.cmlink.util.ui.revision.RevisionViewer;
import com.mathworks.jmi.AWTUtilities;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.NotEDT;
import com.mathworks.toolbox.shared.computils.widgets.ButtonLayouts;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

public class CompareToRevisionDialog extends CMLinkDialog {
    private static final Dimension DEFAULT_SIZE = new Dimension(800, 800);
    private static final Dimension MINIMUM_SIZE = new Dimension(200, 200);

    /**
     * Only the two compare buttons set this, just before hiding the dialog. Cancel or closing the
     * window leaves it false, and getRevisionsForComparison then returns an empty list.
     */
    private volatile boolean fPerformComparison = false;

    private CompareToRevisionDialog(final ApplicationInteractor applicationInteractor,
                                    final File file,
                                    final RevisionSelectionModel revisionSelectionModel,
                                    final InternalCMAdapter cmAdapter) {
        super(applicationInteractor,
              CMUtilResources.getString("explorer.revision.selector.compare.dialog.title",
                                        file.getName()));
        setName("revisionSelectorDialog");
        setSize(DEFAULT_SIZE);
        setMinimumSize(MINIMUM_SIZE);
        createGUI(file, revisionSelectionModel, cmAdapter, applicationInteractor);
    }

    private void createGUI(final File file,
                           final RevisionSelectionModel revisionSelectionModel,
                           final InternalCMAdapter cmAdapter,
                           final ApplicationInteractor applicationInteractor) {
        // The advice text is formatted with the file name, as the title is in the constructor.
        final AdviceLabel label = new AdviceLabel(CMUtilResources.getString("explorer.revision.selector.compare.dialog.adviceSingleFile", file.getName()));
        final RevisionViewer revisionViewer = new RevisionViewer(revisionSelectionModel, true, cmAdapter, applicationInteractor);
        // The array order fixes the button order in the bottom panel: compare-to-local,
        // compare-selected, cancel.
        final JPanel buttonPanel = ButtonLayouts.createPanelForDialogBottom(new JButton[] {
            createCompareToLocalButton(revisionSelectionModel),
            createCompareSelectedButton(revisionSelectionModel),
            createCancelButton()
        });
        final JPanel panel = new MJPanel();
        final GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        // The label may shrink to zero width or grow without limit, so long advice text does not
        // decide the dialog width.
        layout.setHorizontalGroup(layout.createParallelGroup()
                                      .addComponent(label.getComponent(), 0, GroupLayout.PREFERRED_SIZE, Integer.MAX_VALUE)
                                      .addComponent(revisionViewer.getComponent())
                                      .addComponent(buttonPanel));
        // The label and button panel are held at their preferred heights, which leaves any extra
        // height to the revision viewer.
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
            public void actionPerformed(final ActionEvent event) {
                // Hides the dialog without setting fPerformComparison, so the caller gets an empty
                // list.
                setVisible(false);
            }
        });
        return button;
    }

    private JButton createCompareSelectedButton(final RevisionSelectionModel revisionSelectionModel) {
        final JButton button = new MJButton(CMUtilResources.getString("explorer.revision.selector.compare.dialog.compareSelected"));
        button.setName("submitMultiple");
        button.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                // Both compare buttons set the same flag, so the caller tells them apart only by
                // how many revisions are selected.
                fPerformComparison = true;
                setVisible(false);
            }
        });
        // Starts disabled because no selection event has fired yet. The listener below enables it
        // for two or more revisions. For example, selecting 3 enables it while compare-to-local
        // turns off.
        button.setEnabled(false);
        revisionSelectionModel.add(new RevisionSelectionModel.SelectionListener() {
            public void revisionsSelected(final Collection<Revision> selectedRevisions) {
                button.setEnabled(selectedRevisions.size() > 1);
            }
        });
        return button;
    }

    private JButton createCompareToLocalButton(final RevisionSelectionModel revisionSelectionModel) {
        final JButton compareToLocal = new MJButton(CMUtilResources.getString("explorer.revision.selector.compare.dialog.compareToLocal"));
        compareToLocal.setName("submit");
        compareToLocal.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                fPerformComparison = true;
                setVisible(false);
            }
        });
        // Enabled only when exactly one revision is selected. A selection of 0, or of 2 or more,
        // keeps it disabled, so this button and compare-selected are never enabled at the same
        // time.
        compareToLocal.setEnabled(false);
        revisionSelectionModel.add(new RevisionSelectionModel.SelectionListener() {
            public void revisionsSelected(final Collection<Revision> selectedRevisions) {
                compareToLocal.setEnabled(selectedRevisions.size() == 1);
            }
        });
        return compareToLocal;
    }

    /**
     * Each call builds a fresh selection model over the given revisions, so nothing selected in an
     * earlier dialog carries over. performInteractiveComparison calls it inside invokeAndWait.
     */
    public static Collection<Revision> getRevisionsForComparison(final ApplicationInteractor applicationInteractor,
                                                                 final File file,
                                                                 final Collection<Revision> revisions,
                                                                 final InternalCMAdapter cmAdapter) {
        final RevisionSelectionModel revisionSelectionModel = new RevisionSelectionModel(revisions);
        final CompareToRevisionDialog dialog = new CompareToRevisionDialog(applicationInteractor,
                                                                           file,
                                                                           revisionSelectionModel,
                                                                           cmAdapter);
        dialog.setVisible(true);

        // With two revisions selected and compare-selected pressed, this returns those two. Cancel
        // returns a new empty list even if revisions were selected.
        return dialog.fPerformComparison ? revisionSelectionModel.getSelectedRevisions()
                                         : new ArrayList<Revision>();
    }

    @ThreadCheck(access = NotEDT.class)
    public static void performInteractiveComparison(final File file,
                                                    final ApplicationInteractor applicationInteractor,
                                                    final InternalCMAdapter cmAdapter,
                                                    final FileRevisionDifferencer fileRevisionDifferencer)
            throws ConfigurationManagementException {
        // Revisions are listed before any UI work, so an adapter exception reaches the caller
        // before a dialog appears.
        final Collection<Revision> revisions = cmAdapter.listRevisions(file);
        // Starts with an empty list, so if the runnable never sets a value the differencer still
        // gets an empty collection and not null.
        final AtomicReference<Collection<Revision>> revisionsToCompareRef =
                new AtomicReference<Collection<Revision>>(new ArrayList<Revision>());

        // Each failure of the UI step is rethrown as ConfigurationManagementException. A Throwable
        // that matches neither of the first two catches is first wrapped in an Exception, so the
        // caller sees only the declared exception type.
        try {
            AWTUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    revisionsToCompareRef.set(getRevisionsForComparison(applicationInteractor,
                                                                        file,
                                                                        revisions,
                                                                        cmAdapter));
                }
            });
        } catch (final InvocationTargetException e) {
            throw new ConfigurationManagementException(e);
        } catch (final InterruptedException e) {
            throw new ConfigurationManagementException(e);
        } catch (final Throwable t) {
            throw new ConfigurationManagementException(new Exception(t));
        }
        // Runs on the calling thread after the dialog has closed. A cancelled dialog passes an
        // empty collection here unchanged.
        fileRevisionDifferencer.performComparison(revisionsToCompareRef.get(), cmAdapter, file);
    }
}

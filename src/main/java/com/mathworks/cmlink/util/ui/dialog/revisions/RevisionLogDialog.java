/*
 * Shows a file's revision history and, after the dialog closes, runs whichever action the user
 * picked: revert to one revision, compare revisions, or nothing. show builds the selection model
 * and constructs the dialog inside AWTUtilities.invokeAndWait. A caller-supplied Applicator can
 * adjust the dialog before it becomes visible, and show keeps a reference to it. The buttons do no
 * work themselves: each stores fRevertAction or fCompareAction in fDialogCloseAction and hides the
 * dialog. Back on the calling thread, show runs the stored action, which stays a no-op when the
 * dialog is closed any other way.
 */
package com.mathworks.cmlink.util.ui.dialog.revisions;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.util.differencing.FileRevisionDifferencer;
import com.mathworks.cmlink.util.differencing.matlab.MatlabFileRevisionDifferencer;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.resources.CMUtilResources;
import com.mathworks.cmlink.util.ui.dialog.CMLinkDialog;
import com.mathworks.cmlink.util.ui.revision.AdviceLabel;
import com.mathworks.cmlink.util.ui.revision.RevisionSelectionModel;
import com.mathworks.cmlink.util.ui.revision.RevisionViewer;
import com.mathworks.jmi.AWTUtilities;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.cmlinkutils.types.Applicator;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.NotEDT;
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

public class RevisionLogDialog extends CMLinkDialog {
    private static final Dimension DEFAULT_SIZE = new Dimension(800, 800);
    private static final Dimension MINIMUM_SIZE = new Dimension(200, 200);

    /**
     * Volatile because setFileRevisionDifferencer can replace it after construction, while the
     * compare action reads it later on the calling thread.
     */
    private volatile FileRevisionDifferencer fFileRevisionDifferencer;
    private final ExceptionThrowingRunnable fRevertAction;
    /**
     * Written by button handlers and read by show after invokeAndWait returns, so it is volatile.
     * It starts as a no-op, so closing without an action button runs nothing.
     */
    private volatile ExceptionThrowingRunnable fDialogCloseAction;
    private final ExceptionThrowingRunnable fCompareAction;

    private RevisionLogDialog(final ApplicationInteractor applicationInteractor,
                              final File file,
                              final RevisionSelectionModel revisionSelectionModel,
                              final InternalCMAdapter cmAdapter) {
        super(applicationInteractor,
              CMUtilResources.getString("explorer.revision.selector.logview.dialog.title",
                                        file.getName()));
        setName("revisionSelectorDialog");
        setSize(DEFAULT_SIZE);
        setMinimumSize(MINIMUM_SIZE);
        // This is the default differencer. A postCreationModification can swap it through
        // setFileRevisionDifferencer before the dialog is shown.
        fFileRevisionDifferencer = new MatlabFileRevisionDifferencer(cmAdapter);
        fDialogCloseAction = new ExceptionThrowingRunnable() {
            public void run() {
            }
        };
        // Both actions are created once here. Buttons only store them, and they read the selection
        // when they run, which is after the dialog has been hidden.
        fCompareAction = createCompareAction(revisionSelectionModel, cmAdapter, file);
        fRevertAction = createRevertAction(revisionSelectionModel, cmAdapter, file);
        createGUI(file, revisionSelectionModel, cmAdapter, applicationInteractor);
    }

    /**
     * The compare action reads this field at the moment it runs, so a replacement made any time
     * before show runs the action still takes effect.
     */
    public void setFileRevisionDifferencer(final FileRevisionDifferencer fileRevisionDifferencer) {
        fFileRevisionDifferencer = fileRevisionDifferencer;
    }

    private void createGUI(final File file,
                           final RevisionSelectionModel revisionSelectionModel,
                           final InternalCMAdapter cmAdapter,
                           final ApplicationInteractor applicationInteractor) {
        final AdviceLabel label = new AdviceLabel(CMUtilResources.getString("explorer.revision.selector.logview.dialog.advice", file.getName()));
        final RevisionViewer revisionViewer = new RevisionViewer(revisionSelectionModel, true, cmAdapter, applicationInteractor);
        // For anything that is not a regular file, such as a folder, only revert and close are
        // offered, so fCompareAction can be chosen only for regular files.
        final JPanel buttonPanel = file.isFile() ?
                ButtonLayouts.createPanelForDialogBottom(new JButton[] {createRevertButton(revisionSelectionModel),
                                                                        createCompareToLocalButton(revisionSelectionModel),
                                                                        createCompareSelectedButton(revisionSelectionModel),
                                                                        createCancelButton()}) :
                ButtonLayouts.createPanelForDialogBottom(new JButton[] {createRevertButton(revisionSelectionModel),
                                                                        createCancelButton()});
        final JPanel panel = new MJPanel();
        final GroupLayout layout = new GroupLayout(panel);
        panel.setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);
        // The label may shrink to zero width or grow without limit, while the label and buttons
        // keep their preferred heights and extra height goes to the viewer.
        layout.setHorizontalGroup(layout.createParallelGroup()
                .addComponent(label.getComponent(), 0, GroupLayout.PREFERRED_SIZE, Integer.MAX_VALUE)
                .addComponent(revisionViewer.getComponent())
                .addComponent(buttonPanel));
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(label.getComponent(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(revisionViewer.getComponent())
                .addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE));
        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);
    }

    public JButton createCancelButton() {
        // Labelled close rather than cancel. It leaves fDialogCloseAction as it is, so with the
        // default no-op nothing runs after the dialog hides.
        final JButton button = new MJButton(CMUtilResources.getString("ui.button.close"));
        button.setName("cancel");
        button.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                setVisible(false);
            }
        });
        return button;
    }

    private ExceptionThrowingRunnable createCompareAction(final RevisionSelectionModel revisionSelectionModel,
                                                          final InternalCMAdapter cmAdapter,
                                                          final File file) {
        return new ExceptionThrowingRunnable() {
            public void run() throws ConfigurationManagementException {
                // The revisions compared are those selected when the dialog was hidden: one comes
                // from compare-to-local, two or more from compare-selected.
                final Collection<Revision> revisions = revisionSelectionModel.getSelectedRevisions();
                fFileRevisionDifferencer.performComparison(revisions, cmAdapter, file);
            }
        };
    }

    private ExceptionThrowingRunnable createRevertAction(final RevisionSelectionModel revisionSelectionModel,
                                                         final InternalCMAdapter cmAdapter,
                                                         final File file) {
        return new ExceptionThrowingRunnable() {
            public void run() throws ConfigurationManagementException {
                final Collection<Revision> revisions = revisionSelectionModel.getSelectedRevisions();
                final Map<File, Revision> fileRevisionMap = new HashMap<File, Revision>();
                // Takes the first selected revision. The revert button is enabled only for exactly
                // one selection, so this is that revision; an empty selection would make next()
                // throw NoSuchElementException.
                final Revision revision = revisions.iterator().next();
                fileRevisionMap.put(file, revision);
                cmAdapter.getRevision((fileRevisionMap));
            }
        };
    }

    private JButton createCompareSelectedButton(final RevisionSelectionModel revisionSelectionModel) {
        final JButton button = new MJButton(CMUtilResources.getString("explorer.revision.selector.compare.dialog.compareSelected"));
        button.setName("submitMultiple");
        button.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                // Both compare buttons store the same action. The differencer sees only the
                // selected collection, so its size is what tells the two apart.
                fDialogCloseAction = fCompareAction;
                setVisible(false);
            }
        });
        // Enabled for two or more selected revisions. For example, selecting 2 enables this button
        // and disables compare-to-local and revert.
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
                fDialogCloseAction = fCompareAction;
                setVisible(false);
            }
        });
        // Enabled only for exactly one selection, the same rule as the revert button.
        compareToLocal.setEnabled(false);
        revisionSelectionModel.add(new RevisionSelectionModel.SelectionListener() {
            public void revisionsSelected(final Collection<Revision> selectedRevisions) {
                compareToLocal.setEnabled(selectedRevisions.size() == 1);
            }
        });
        return compareToLocal;
    }

    private JButton createRevertButton(final RevisionSelectionModel revisionSelectionModel) {
        final JButton revertButton = new MJButton(CMUtilResources.getString("explorer.revision.selector.revert.dialog.select"));
        revertButton.setName("revert");
        revertButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                // Stores the revert action instead of running it, so getRevision runs on the
                // thread that called show, not in the button handler.
                fDialogCloseAction = fRevertAction;
                setVisible(false);
            }
        });
        revertButton.setEnabled(false);
        revisionSelectionModel.add(new RevisionSelectionModel.SelectionListener() {
            public void revisionsSelected(final Collection<Revision> selectedRevisions) {
                // Exactly one selection is required, which is what iterator().next() in the revert
                // action relies on.
                revertButton.setEnabled(selectedRevisions.size() == 1);
            }
        });
        return revertButton;
    }

    /**
     * Like Runnable, but run may throw ConfigurationManagementException, so the stored close
     * action can pass adapter failures to the caller of show.
     */
    private interface ExceptionThrowingRunnable {
        void run() throws ConfigurationManagementException;
    }

    @ThreadCheck(access = NotEDT.class)
    public static void showFor(final ApplicationInteractor applicationInteractor,
                               final File file,
                               final InternalCMAdapter cmAdapter) throws ConfigurationManagementException {
        // A no-op Applicator, so the dialog is shown unchanged.
        showFor(applicationInteractor, file, cmAdapter, new Applicator<RevisionLogDialog>() {
            public void apply(final RevisionLogDialog dialog) {
            }
        });
    }

    @ThreadCheck(access = NotEDT.class)
    public static void showFor(final ApplicationInteractor applicationInteractor,
                               final File file,
                               final InternalCMAdapter cmAdapter,
                               final Applicator<RevisionLogDialog> postCreationModification) throws ConfigurationManagementException {
        // The revisions are listed on the calling thread before any UI work starts.
        show(applicationInteractor, file, cmAdapter.listRevisions(file), cmAdapter, postCreationModification);
    }

    /**
     * The dialog is built, adjusted and shown inside the runnable. The chosen close action runs
     * only after invokeAndWait returns, on the calling thread, and its
     * ConfigurationManagementException reaches the caller unwrapped.
     */
    private static void show(final ApplicationInteractor applicationInteractor,
                             final File file,
                             final Collection<Revision> revisions,
                             final InternalCMAdapter cmAdapter,
                             final Applicator<RevisionLogDialog> postCreationModification) throws ConfigurationManagementException {
        final RevisionSelectionModel revisionSelectionModel = new RevisionSelectionModel(revisions);
        final AtomicReference<RevisionLogDialog> dialogReference = new AtomicReference<RevisionLogDialog>();
        try {
            AWTUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    final RevisionLogDialog newDialog = new RevisionLogDialog(applicationInteractor,
                                                                              file,
                                                                              revisionSelectionModel,
                                                                              cmAdapter);
                    // Applied before setVisible(true), so changes such as a different differencer
                    // are in place before the user can press a button.
                    postCreationModification.apply(newDialog);
                    dialogReference.set(newDialog);
                    newDialog.setVisible(true);
                }
            });
        } catch (final InvocationTargetException e) {
            // Failures of the UI step are rethrown as ConfigurationManagementException. Any other
            // Throwable is first wrapped in an Exception.
            throw new ConfigurationManagementException(e);
        } catch (final InterruptedException e) {
            throw new ConfigurationManagementException(e);
        } catch (final Throwable t) {
            throw new ConfigurationManagementException(new Exception(t));
        }
        final RevisionLogDialog dialog = dialogReference.get();
        // Guards against the reference never having been set; in that case no action runs.
        if (dialog != null) {
            dialog.fDialogCloseAction.run();
        }
    }

    @ThreadCheck(access = NotEDT.class)
    public static void showFor(final ApplicationInteractor applicationInteractor,
                               final File currentFile,
                               final Collection<Revision> revisions,
                               final InternalCMAdapter cmAdapter) throws ConfigurationManagementException {
        // Uses the given revisions instead of asking the adapter, and applies no modification to
        // the dialog.
        show(applicationInteractor, currentFile, revisions, cmAdapter, new Applicator<RevisionLogDialog>() {
            public void apply(final RevisionLogDialog dialog) {
            }
        });
    }
}

/*
 * Shows revisions in a scrollable Swing table and turns row-selection changes into sets of
 * revisions for registered listeners. The constructor attaches a selection-model listener. On a
 * user selection, that listener builds a set from the lead row, adding the previously selected
 * revision when several rows are selected in multi-select mode. On a later event-dispatch pass it
 * reselects exactly those rows and notifies the listeners. update swaps in a new table model.
 * selectRevisions sets the selection from code while a flag makes the listener ignore the events
 * this causes.
 */
package com.mathworks.cmlink.util.ui.revision;

import com.mathworks.cmlink.api.Revision;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.widgets.ComponentBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class RevisionTable implements ComponentBuilder {
    private final JComponent fRoot;
    private final JTable fTable;
    private final Collection<RevisionSelectionListener> fListeners;
    /**
     * Revision of the lead row at the last handled user selection; it is broadcast in place of an
     * empty selection and paired with the new lead row during multi-selection.
     */
    private volatile Revision fLastSelectedRevision = null;
    private volatile boolean fMultiSelect = false;
    /**
     * True only while selectRevisions runs, so the clearSelection and addRowSelectionInterval
     * events it causes are not treated as user selections.
     */
    private volatile boolean fIgnoreSelectionEvents = false;

    @ThreadCheck(access = OnlyEDT.class)
    public RevisionTable() {
        fTable = new RevisionJTable();
        fTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fRoot = new MJScrollPane(fTable);
        fListeners = new ArrayList<RevisionSelectionListener>();
        handleTableSelectionEvents();
    }

    /**
     * The flag also gates hasUserMultiSelected, so the previous revision is only added to a
     * broadcast when this is true.
     */
    public void turnOnMultiSelect(boolean multiSelect) {
        fMultiSelect = multiSelect;
        fTable.setSelectionMode(multiSelect ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
    }

    @ThreadCheck(access = OnlyEDT.class)
    private void handleTableSelectionEvents() {
        final ListSelectionModel selectionModel = fTable.getSelectionModel();
        selectionModel.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(final ListSelectionEvent e) {
                // Skips intermediate events fired while the user is still dragging, and events
                // raised by selectRevisions.
                if (e.getValueIsAdjusting() || fIgnoreSelectionEvents) {
                    return;
                }

                final Collection<Revision> selectedRevisions = new HashSet<Revision>();
                final int leadSelectionIndex = selectionModel.getLeadSelectionIndex();
                if (leadSelectionIndex >= 0) {
                    final Revision revision = getRevisionAtRow(leadSelectionIndex);
                    // A non-entry in column 0 ends handling without notifying listeners or
                    // updating fLastSelectedRevision.
                    if (revision == null) {
                        return;
                    }
                    selectedRevisions.add(revision);
                    // Example: in multi-select mode, row 2 was selected and the user extends to
                    // row 5; min 2 differs from max 5, so the set holds the revisions of rows 5
                    // and 2 only, not the rows between.
                    if (hasUserMultiSelected()) {
                        selectedRevisions.add(fLastSelectedRevision);
                    }
                }

                // Empty only when the lead index is negative; the last revision, possibly null, is
                // then broadcast instead.
                if (selectedRevisions.isEmpty()) {
                    selectedRevisions.add(fLastSelectedRevision);
                } else {
                    fLastSelectedRevision = getRevisionAtRow(leadSelectionIndex);
                }

                // Runs after this listener returns, so the reselection in
                // broadcastRevisionSelectionEvent does not change the selection model while it is
                // still notifying.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        broadcastRevisionSelectionEvent(selectedRevisions);
                    }
                });
            }
        });
    }

    private boolean hasUserMultiSelected() {
        final ListSelectionModel selectionModel = fTable.getSelectionModel();
        // A single selected row gives equal min and max indexes, so this is false even in
        // multi-select mode.
        return fMultiSelect && fLastSelectedRevision != null && (selectionModel.getMinSelectionIndex() != selectionModel.getMaxSelectionIndex());
    }

    private Revision getRevisionAtRow(int leadSelectionIndex) {
        // Returns null for any column 0 value that is not a RevisionTableEntry.
        final Object valueAt = fTable.getValueAt(leadSelectionIndex, 0);
        if (valueAt instanceof RevisionTableEntry) {
            RevisionTableEntry revisionTableEntry = (RevisionTableEntry) valueAt;
            return revisionTableEntry.getRevision();
        }

        return null;

    }

    public void add(RevisionSelectionListener listener) {
        fListeners.add(listener);
    }

    private void broadcastRevisionSelectionEvent(Collection<Revision> revisions) {
        // Reselects first so the table shows exactly the reported set, e.g. the two endpoint rows
        // rather than the dragged range, then notifies listeners in registration order.
        selectRevisions(revisions);
        for (RevisionSelectionListener listener : fListeners) {
            listener.revisionsSelected(revisions);
        }
    }

    @ThreadCheck(access = OnlyEDT.class)
    public void update(List<Revision> revisions, Collection<Revision> selection) {
        update(revisions);
        // Applied after the model is replaced so rows are matched against the new data.
        selectRevisions(selection);
    }

    @ThreadCheck(access = OnlyEDT.class)
    public void update(List<Revision> revisions) {
        // RevisionTableModel sorts and reverses the given list in place.
        fTable.setModel(new RevisionTableModel(revisions));
        fTable.updateUI();
    }

    @ThreadCheck(access = OnlyEDT.class)
    public void selectRevisions(Collection<Revision> revisions) {
        try {
            fIgnoreSelectionEvents = true;
            fTable.clearSelection();
            // An empty collection leaves the table with no selection.
            if (revisions.isEmpty()) {
                return;
            }
            final int rowCount = fTable.getRowCount();
            for (int i = 0; i < rowCount; i++) {
                // Assumes every column 0 value is a RevisionTableEntry; matching relies on the
                // collection's contains, i.e. Revision equality.
                final RevisionTableEntry entry = (RevisionTableEntry) fTable.getValueAt(i, 0);
                if (revisions.contains(entry.getRevision())) {
                    // Each match is its own one-row interval, so separate rows can be selected
                    // together; in single-selection mode each call replaces the last, leaving only
                    // the final match.
                    fTable.addRowSelectionInterval(i, i);
                }
            }
        } finally {
            // Restored in finally so a failed cast cannot leave selection events switched off.
            fIgnoreSelectionEvents = false;
        }
    }

    @Override
    @ThreadCheck(access = OnlyEDT.class)
    public JComponent getComponent() {
        return fRoot;
    }

    public interface RevisionSelectionListener {
        void revisionsSelected(Collection<Revision> revisions);
    }
}

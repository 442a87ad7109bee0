/*
 * Wraps a single-selection revision table in a scroll pane and turns each settled row selection
 * into a revision event for its listeners, with null meaning that no row is selected. Callers load
 * rows by swapping in a new RevisionTableModel. They may also select a revision in code, matched
 * by its string form, and that selection fires the same events as a user click.
 */
package com.mathworks.cmlink.util.ui.revision;

import com.mathworks.cmlink.api.Revision;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.widgets.ComponentBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

/**
 * Component to display revision information in a tabular format
 */
public class RevisionTable implements ComponentBuilder
{
    private final JComponent fRoot;
    private final JTable fTable = new RevisionJTable();
    private final Collection<RevisionSelectionListener> fListeners;

    public RevisionTable()
    {
        fTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fTable.setName("revisionTable");
        fRoot = new MJScrollPane(fTable);
        fListeners = new ArrayList<RevisionSelectionListener>();
        handleTableSelectionEvents();
    }

    private void handleTableSelectionEvents()
    {
        fTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                // Intermediate events, such as those during a mouse drag, are skipped so listeners
                // see only the final selection.
                if (e.getValueIsAdjusting()) {
                    return;
                }

                int row = fTable.getSelectedRow();
                if (row >= 0) {
                    TableModel model = fTable.getModel();
                    // Column 0 of a RevisionTableModel holds a RevisionTableEntry, which is what
                    // makes this cast valid.
                    RevisionTableEntry pathEntry = (RevisionTableEntry) model.getValueAt(row, 0);
                    if (pathEntry != null) {
                        Revision pathEntrySelected = pathEntry.getRevision();
                        broadcastRevisionSelectionEvent(pathEntrySelected);
                    }
                } else {
                    broadcastRevisionSelectionEvent(null);
                }
            }
        });
    }

    public void add(RevisionSelectionListener listener)
    {
        fListeners.add(listener);
    }

    private void broadcastRevisionSelectionEvent(Revision revisionSelection)
    {
        for (RevisionSelectionListener listener : fListeners) {
            listener.revisionSelected(revisionSelection);
        }
    }

    public void update(List<Revision> entries, Revision selection)
    {
        // The model must be replaced first, because selectRevision searches the rows of the
        // current model.
        update(entries);
        selectRevision(selection);
    }

    public void update(List<Revision> entries)
    {
        // RevisionTableModel sorts the given list in place, so the caller's list is reordered into
        // descending order.
        fTable.setModel(new RevisionTableModel(entries));
        fTable.updateUI();
    }

    public void selectRevision(Revision revision)
    {
        if (revision == null) {
            fTable.clearSelection();
            return;
        }

        int numRows = fTable.getRowCount();
        // Matching uses the string form and the first match wins: with rows 5, 4, 3, a revision
        // whose string is 4 selects row 1. If nothing matches, the current selection is left as it
        // is.
        for (int i = 0; i < numRows; i++) {
            RevisionTableEntry entry = (RevisionTableEntry) fTable.getValueAt(i, 0);
            String entryString = entry.getRevision().getStringRepresentation();
            String revisionString = revision.getStringRepresentation();
            if (entryString.equals(revisionString)) {
                fTable.setRowSelectionInterval(i, i);
                return;
            }
        }
    }

    public JComponent getComponent()
    {
        return fRoot;
    }
}

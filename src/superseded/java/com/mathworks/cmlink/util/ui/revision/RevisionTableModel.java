/*
 * Shows a list of revisions as rows in descending natural order, with a first Revision column and
 * one more column for each revision-info key found in any revision.
 */
package com.mathworks.cmlink.util.ui.revision;

import com.mathworks.cmlink.api.Revision;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Model to handle the display of revisions in a tabular format
 */
public class RevisionTableModel extends AbstractTableModel
{
    private final List<Revision> fRevisions;
    private final List<String> fColumns;

    public RevisionTableModel(List<Revision> revisions)
    {
        fRevisions = revisions;
        // Sorting and then reversing puts the revisions in descending order, and both steps change
        // the caller's list in place.
        Collections.sort(fRevisions);
        Collections.reverse(fRevisions);
        fColumns = createColumns();
    }

    private List<String> createColumns()
    {
        // Column names are the union of every revision's info keys, sorted, so keys {Author, Date}
        // and {Author, Message} give the columns Revision, Author, Date, Message.
        Collection<String> columnNames = new HashSet<String>();
        if (fRevisions != null)
            for (Revision revision : fRevisions) {
                columnNames.addAll(revision.getRevisionInfo().keySet());
            }

        List<String> columns = new ArrayList<String>();
        columns.addAll(columnNames);
        Collections.sort(columns);
        return columns;
    }

    public int getRowCount()
    {
        return fRevisions == null ? 0 : fRevisions.size();
    }

    public int getColumnCount()
    {
        return 1 + fColumns.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
        if (fRevisions == null)
            return 0;

        Revision revision = fRevisions.get(rowIndex);
        if (columnIndex == 0) {
            return new RevisionTableEntry(revision);
        }

        // Column k maps to key k-1 because column 0 is the Revision column, and a revision lacking
        // that key shows an empty cell.
        String columnName = fColumns.get(columnIndex - 1);
        Object value = revision.getRevisionInfo().get(columnName);
        if (value == null) {
            return "";
        }
        return value;
    }

    public String getColumnName(int column)
    {
        if (column == 0) {
            return "Revision";
        }
        return fColumns.get(column - 1);
    }
}

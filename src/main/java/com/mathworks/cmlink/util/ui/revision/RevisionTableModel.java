/*
 * Table model over revisions in descending natural order. Column 0 holds a RevisionTableEntry for
 * each row; the other columns are the alphabetically sorted union of revision-info keys across all
 * revisions. A ColumnManagingRevision contributes only the names it marks visible. Cells look
 * values up by column name in each revision's info map.
 */
package com.mathworks.cmlink.util.ui.revision;

import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.util.adapter.ColumnManagingRevision;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class RevisionTableModel extends AbstractTableModel {
    private final List<Revision> fRevisions;

    private final List<String> fColumns;

    public RevisionTableModel(List<Revision> revisions) {
        fRevisions = revisions;
        // Sorts and reverses the caller's own list, so the list passed in is reordered too; e.g.
        // revisions 1, 3, 2 become 3, 2, 1.
        Collections.sort(fRevisions);
        Collections.reverse(fRevisions);

        fColumns = createColumns();
    }

    private List<String> createColumns() {
        // The set merges names shared by several revisions; sorting the list afterwards gives a
        // fixed column order.
        final Collection<String> columnSet = new HashSet<String>();

        if (fRevisions != null) {
            for (Revision r : fRevisions) {
                columnSet.addAll(getColumnNamesFor(r));
            }
        }

        final List<String> columns = new ArrayList<String>();
        columns.addAll(columnSet);
        Collections.sort(columns);
        return columns;
    }

    private static Collection<String> getColumnNamesFor(final Revision r) {
        Collection<String> columns = r.getRevisionInfo().keySet();

        if (r instanceof ColumnManagingRevision) {
            final ColumnManagingRevision columnManagingRevision = (ColumnManagingRevision) r;

            columns = ListTransformer.transform(columns, new SafeTransformer<String, String>() {
                public String transform(String o) {
                    // Names the revision does not mark visible are mapped to null.
                    return columnManagingRevision.isVisibleColumn(o) ? o : null;
                }
            });
        }

        return columns;
    }

    public int getRowCount() {
        return fRevisions == null ? 0 : fRevisions.size();
    }

    public int getColumnCount() {

        // One extra column for the revision entry; e.g. keys author and date give three columns.
        return 1 + fColumns.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        if (fRevisions != null) {
            final Revision r = fRevisions.get(rowIndex);
            if (columnIndex == 0) {
                return new RevisionTableEntry(r);
            } else {
                // Shifted by one for the revision column: column 2 reads fColumns entry 1; a key
                // missing from this revision's info shows as an empty string.
                final String cname = fColumns.get(columnIndex - 1);
                final Object value = r.getRevisionInfo().get(cname);
                return value == null ? "" : value;
            }
        }
        return 0;
    }

    @Override
    public Class<?> getColumnClass(final int columnIndex) {
        if (columnIndex == 0) {
            return RevisionTableEntry.class;
        } else {
            return String.class;
        }
    }

    @Override
    public String getColumnName(final int columnIndex) {
        if (columnIndex == 0) {
            return "Revision";
        } else {
            return fColumns.get(columnIndex - 1);
        }
    }
}

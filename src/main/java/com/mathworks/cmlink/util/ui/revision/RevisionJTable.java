/*
 * A table over an initially empty revision model that fills the viewport height and sorts rows
 * when a header is clicked. Its String and RevisionTableEntry cells always draw with the no-focus
 * border.
 */
package com.mathworks.cmlink.util.ui.revision;

import com.mathworks.mwswing.MJTable;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class RevisionJTable extends MJTable {
    RevisionJTable() {
        super(new RevisionTableModel(new ArrayList<>()));
        setName("revisionTable");
        setFillsViewportHeight(true);
        setAutoCreateRowSorter(true);
        disableSelectedCellView();
    }

    private void disableSelectedCellView() {
        final DefaultTableCellRenderer renderer = new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                           boolean hasFocus, int row, int column) {
                Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                // noFocusBorder is used whatever hasFocus is, so the focused cell looks the same
                // as the others.
                if (comp instanceof JComponent) {
                    ((JComponent) comp).setBorder(noFocusBorder);
                }
                return comp;
            }
        };

        // Only these two column classes use this renderer; other classes keep the table's default
        // renderers.
        setDefaultRenderer(String.class, renderer);
        setDefaultRenderer(RevisionTableEntry.class, renderer);
    }
}

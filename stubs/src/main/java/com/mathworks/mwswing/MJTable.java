// Stand-in for MATLAB's com.mathworks.mwswing library: MJTable is a plain JTable.
package com.mathworks.mwswing;

import javax.swing.JTable;
import javax.swing.table.TableModel;

public class MJTable extends JTable {
    public MJTable(TableModel model) {
        super(model);
    }
}

package com.mathworks.cmlink.util.ui.revision;

import com.mathworks.cmlink.api.Revision;
import com.mathworks.mwswing.MJTable;

import java.util.ArrayList;

/**
 * Table to display revision information
 * <p/>
 * See RevisionTable for a usable component.
 */
class RevisionJTable extends MJTable
{
    RevisionJTable()
    {
        super(new RevisionTableModel(new ArrayList<Revision>()));
        // Stretches the table to fill the scroll pane even when it has few or no rows.
        setFillsViewportHeight(true);
    }
}

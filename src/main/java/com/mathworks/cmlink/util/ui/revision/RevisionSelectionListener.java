/*
 * Receives the revision chosen in a RevisionTable, or null once its selection is cleared.
 */
package com.mathworks.cmlink.util.ui.revision;

import com.mathworks.cmlink.api.Revision;

public interface RevisionSelectionListener
{
    public void revisionSelected(Revision revisionSelection);
}

/*
 * A revision that also reports whether a given named column is visible.
 */
package com.mathworks.cmlink.util.adapter;

import com.mathworks.cmlink.api.Revision;

public interface ColumnManagingRevision extends Revision {

    boolean isVisibleColumn(String columnName);
}

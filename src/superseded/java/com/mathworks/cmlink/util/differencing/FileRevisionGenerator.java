/*
 * Turns a working-copy file plus a Revision, or its conflict source, into a ComparableRevision;
 * FileRevisionDifferencer uses the first generator in its map whose canHandle accepts the file.
 */
package com.mathworks.cmlink.util.differencing;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.util.Disposable;

import java.io.File;

public interface FileRevisionGenerator extends Disposable {

    public abstract ComparableRevision getRevision(File fileInWorkingDir, Revision revision) throws ConfigurationManagementException;

    /**
     * Returns the source of the conflict for the supplied CM file.
     */
    public abstract ComparableRevision getConflictSource(File fileInCWDToCompare) throws ConfigurationManagementException;

    public abstract boolean canHandle(File file);

}

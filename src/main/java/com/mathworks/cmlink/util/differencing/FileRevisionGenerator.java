package com.mathworks.cmlink.util.differencing;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.comparisons.scm.FileInformation;
import com.mathworks.util.Disposable;

import java.io.File;

/**
 * Extracts revisions of files it accepts. FileRevisionDifferencer disposes every generator in its
 * map when it is itself disposed.
 */
public interface FileRevisionGenerator extends Disposable {

    /**
     * Create a difference integration component suitable for retrieving the given file revision.
     *
     * @param theFile the file
     * @param theRevision the revision
     * @param postFixForFileName text that will be used as a postfix in the file name to describe its contents when saved to the disk
     * @return A difference integration component suitable for retrieving the given file revision.
     * @throws ConfigurationManagementException if the revision generator was unable to extract the CM information.
     */
    public FileInformation getRevision(File theFile, Revision theRevision, String postFixForFileName)
            throws ConfigurationManagementException;

    /**
     * Create a comparable copy of the given file, but do not perform an
     * update on the user's Configuration Management view.
     *
     * @param file The conflicted file.
     * @return  A copy that contains only the user's uncommitted changes.
     * @throws ConfigurationManagementException on failure to create or extract the alternate file version.
     */
    public File makeTempCopy(File file) throws ConfigurationManagementException;

    /**
     * Returns the base, theirs and mine revisions of a conflicted file. FileRevisionDifferencer
     * hands the result unchanged to the paired viewer's showConflicts, together with the file as
     * merge target.
     */
    public ConflictedFileSet getConflictSource(File file) throws ConfigurationManagementException;

    /**
     * Determine whether this generator has the necessary tools and information to generate revisions for this file.
     *
     * @param theFile the file
     * @return true if this generator can handle the file, otherwise false.
     */
    boolean canHandle(File theFile);
}

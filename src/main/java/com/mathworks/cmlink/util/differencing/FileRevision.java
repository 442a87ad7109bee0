/*
 * Pairs a file on disk with the revision it holds.
 */
package com.mathworks.cmlink.util.differencing;

import com.mathworks.cmlink.api.Revision;

import java.io.File;

public class FileRevision {
    private final File fFile;
    private final Revision fRevision;

    public FileRevision(File file, Revision fRevision) {
        fFile = file;
        this.fRevision = fRevision;
    }

    /**
     * Leaves the revision null, as getConflictSource does for the user's working copy.
     */
    public FileRevision(File file) {
        this(file, null);
    }

    public File getFile() {
        return fFile;
    }

    public Revision getRevision() {
        return fRevision;
    }
}

/*
 * Holds the base, theirs and mine revisions of one conflicted file, as built by getConflictSource.
 */
package com.mathworks.cmlink.util.differencing;

public class ConflictedFileSet {
    /**
     * Null when the conflict has no base revision or the base could not be exported.
     */
    private final FileRevision fBase;
    private final FileRevision fTheirs;
    private final FileRevision fMine;

    public ConflictedFileSet(FileRevision base, FileRevision theirs, FileRevision mine) {
        fBase = base;
        fTheirs = theirs;
        fMine = mine;
    }

    public FileRevision getBase() {
        return fBase;
    }

    public FileRevision getTheirs() {
        return fTheirs;
    }

    public FileRevision getMine() {
        return fMine;
    }
}

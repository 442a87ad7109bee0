/*
 * Wraps a Revision as the column 0 table cell, displayed through the revision's string
 * representation and sorted by the revision's own ordering.
 */
package com.mathworks.cmlink.util.ui.revision;

import com.mathworks.cmlink.api.Revision;

public class RevisionTableEntry implements Comparable<RevisionTableEntry> {

    private final Revision fRevision;

    RevisionTableEntry(Revision revision) {
        fRevision = revision;
    }

    @Override
    public String toString() {
        return fRevision.getStringRepresentation();
    }

    public Revision getRevision() {
        return fRevision;
    }

    @Override
    public boolean equals(Object rhs) {
        // Equality compares string representations while compareTo delegates to Revision, so two
        // entries can be equal yet not compare as zero.
        if (!(rhs instanceof RevisionTableEntry)) {
            return false;
        }

        RevisionTableEntry rhsRte = (RevisionTableEntry) rhs;
        return this.getRevision().getStringRepresentation().equals(rhsRte.getRevision().getStringRepresentation());
    }

    @Override
    public int compareTo(final RevisionTableEntry that) {
        return this.getRevision().compareTo(that.getRevision());
    }
}

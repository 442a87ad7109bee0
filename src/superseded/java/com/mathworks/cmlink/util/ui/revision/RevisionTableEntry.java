/*
 * Wraps a revision for column 0 of the revision table, shows it by its string form, and treats two
 * entries as equal when those strings match.
 */
package com.mathworks.cmlink.util.ui.revision;

import com.mathworks.cmlink.api.Revision;

public class RevisionTableEntry
{
    private final Revision fRevision;

    RevisionTableEntry(Revision revision)
    {
        fRevision = revision;
    }

    @Override
    public String toString()
    {
        // The default table cell renderer displays this text in the Revision column.
        return fRevision.getStringRepresentation();
    }

    public Revision getRevision()
    {
        return fRevision;
    }

    @Override
    public boolean equals(final Object other)
    {
        if (!(other instanceof RevisionTableEntry)) {
            return false;
        }

        RevisionTableEntry otherEntry = (RevisionTableEntry) other;
        return getRevision().getStringRepresentation().equals(otherEntry.getRevision().getStringRepresentation());
    }
}

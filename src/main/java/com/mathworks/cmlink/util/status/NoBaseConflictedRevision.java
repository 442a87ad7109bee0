package com.mathworks.cmlink.util.status;

import com.mathworks.cmlink.api.ConflictedRevisions;
import com.mathworks.cmlink.api.Revision;

/**
 * Conflicted revisions that only know the other side's revision; the base revision
 * is always null.
 */
public class NoBaseConflictedRevision implements ConflictedRevisions {
    private final Revision fRevision;
    /**
     * The revision is stored as given; null is not rejected.
     */
    public NoBaseConflictedRevision(final Revision pRevision) {
        fRevision = pRevision;
    }

    @Override
    public Revision getTheirsRevision() {
        return fRevision;
    }


    /**
     * Callers must handle a missing base.
     */
    @Override
    public Revision getBaseRevision() {
        return null;
    }
}

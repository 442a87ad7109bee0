/*
 * Pairs the theirs and base revisions of a conflict, as CMAdapter.getRevisionCausingConflict
 * returns.
 */
package com.mathworks.cmlink.api;

public interface ConflictedRevisions {
    Revision getTheirsRevision();

    Revision getBaseRevision();
}

/*
 * Handles REJECTED_OTHER_REASON and adds no detail beyond the inherited rejection header and ref
 * description.
 */
package com.mathworks.cmlink.implementations.git.exception.refupdates;

import org.eclipse.jgit.transport.RemoteRefUpdate;

class RejectedOtherReason extends RejectedRefUpdateHandler {
    @Override
    public boolean canHandle(final RemoteRefUpdate.Status status) {
        return status == RemoteRefUpdate.Status.REJECTED_OTHER_REASON;
    }
}

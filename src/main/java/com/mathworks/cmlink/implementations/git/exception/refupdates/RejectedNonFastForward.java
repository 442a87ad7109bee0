/*
 * Handles REJECTED_NONFASTFORWARD push results; the message is the rejection header, the
 * source-to-target ref line, then the non-fast-forward explanation, each on its own line.
 */
package com.mathworks.cmlink.implementations.git.exception.refupdates;

import com.mathworks.cmlink.implementations.git.resources.GitResources;

import org.eclipse.jgit.transport.RemoteRefUpdate;

class RejectedNonFastForward extends RejectedRefUpdateHandler {
    @Override
    public boolean canHandle(final RemoteRefUpdate.Status status) {
        return status == RemoteRefUpdate.Status.REJECTED_NONFASTFORWARD;
    }

    @Override
    public String getMessage(final RemoteRefUpdate remoteRefUpdate) {
        return super.getMessage(remoteRefUpdate) + "\n" + GitResources.getString("exception.push.rejectedNonFastForward");
    }
}

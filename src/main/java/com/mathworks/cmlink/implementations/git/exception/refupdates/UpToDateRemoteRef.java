/*
 * Handles push results whose remote ref was already up to date and heads the ref description with
 * the up-to-date resource message.
 */
package com.mathworks.cmlink.implementations.git.exception.refupdates;

import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.cmlink.implementations.git.exception.UpToDateRefException;
import com.mathworks.cmlink.implementations.git.resources.GitResources;

import org.eclipse.jgit.transport.RemoteRefUpdate;

class UpToDateRemoteRef extends BasicRemoteRefHandler {

    @Override
    public boolean canHandle(final RemoteRefUpdate.Status status) {
        return status == RemoteRefUpdate.Status.UP_TO_DATE;
    }

    @Override
    public String getMessage(final RemoteRefUpdate remoteRefUpdate) {
        return GitResources.getString("exception.push.upToDate") + "\n" + super.getMessage(remoteRefUpdate);
    }

    @Override
    public GitException generateException(final RemoteRefUpdate remoteRefUpdate) {
        // Returns the UpToDateRefException subtype rather than a plain GitException, so callers
        // can catch this outcome separately from other push results.
        return new UpToDateRefException(getMessage(remoteRefUpdate));
    }
}

/*
 * Handles a push whose target ref does not exist on the remote (NON_EXISTING status) and heads the
 * ref description with the matching resource message.
 */
package com.mathworks.cmlink.implementations.git.exception.refupdates;

import com.mathworks.cmlink.implementations.git.resources.GitResources;

import org.eclipse.jgit.transport.RemoteRefUpdate;

class NonExistentRef extends BasicRemoteRefHandler {
    @Override
    public boolean canHandle(final RemoteRefUpdate.Status status) {
        return status == RemoteRefUpdate.Status.NON_EXISTING;
    }

    @Override
    public String getMessage(final RemoteRefUpdate remoteRefUpdate) {
        return GitResources.getString("exception.push.noExistingTarget") + "\n" + super.getMessage(remoteRefUpdate);
    }
}

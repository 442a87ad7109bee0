/*
 * Fallback handler that accepts every push ref-update status and prefixes the base class message
 * with a localized push-failure line.
 */
package com.mathworks.cmlink.implementations.git.exception.refupdates;

import com.mathworks.cmlink.implementations.git.resources.GitResources;

import org.eclipse.jgit.transport.RemoteRefUpdate;

class DefaultRemoteRefUpdateHandler extends BasicRemoteRefHandler {
    @Override
    public boolean canHandle(final RemoteRefUpdate.Status status) {
        // Accepts every status, including null.
        return true;
    }

    @Override
    public String getMessage(final RemoteRefUpdate remoteRefUpdate) {
        // The newline puts the generic failure text on its own line above the base message.
        return GitResources.getString("exception.push.failed") + "\n" + super.getMessage(remoteRefUpdate);
    }
}

/*
 * Base for rejected-push handlers; puts the general rejection resource message on the line above
 * the basic source-to-target ref description.
 */
package com.mathworks.cmlink.implementations.git.exception.refupdates;

import com.mathworks.cmlink.implementations.git.resources.GitResources;

import org.eclipse.jgit.transport.RemoteRefUpdate;

abstract class RejectedRefUpdateHandler extends BasicRemoteRefHandler {
    @Override
    public String getMessage(final RemoteRefUpdate remoteRefUpdate) {
        return GitResources.getString("exception.push.rejected") + "\n" + super.getMessage(remoteRefUpdate);
    }
}

/*
 * Base for push-result handlers: it describes a ref update as the source ref, an arrow, then the
 * target name, and wraps that text in a plain GitException.
 */
package com.mathworks.cmlink.implementations.git.exception.refupdates;

import com.mathworks.cmlink.implementations.git.exception.GitException;

import org.eclipse.jgit.transport.RemoteRefUpdate;

abstract class BasicRemoteRefHandler implements RemoteRefUpdateHandler {
    @Override
    public String getMessage(final RemoteRefUpdate remoteRefUpdate) {
        String remoteBranchName;
        try {
            // Prefers the local tracking ref name, and if that lookup throws, falls back to the
            // remote ref name, giving for example "refs/heads/main->refs/heads/main".
            remoteBranchName = remoteRefUpdate.getTrackingRefUpdate().getLocalName();
        } catch (Exception e) {
            remoteBranchName = remoteRefUpdate.getRemoteName();
        }
        return remoteRefUpdate.getSrcRef() + "->" + remoteBranchName;
    }

    @Override
    public GitException generateException(final RemoteRefUpdate remoteRefUpdate) {
        return new GitException(getMessage(remoteRefUpdate));
    }
}

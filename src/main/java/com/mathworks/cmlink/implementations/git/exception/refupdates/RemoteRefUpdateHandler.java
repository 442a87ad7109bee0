/*
 * Contract for push-result handlers: canHandle selects by status, getMessage builds the text, and
 * generateException wraps that text in a GitException.
 */
package com.mathworks.cmlink.implementations.git.exception.refupdates;

import com.mathworks.cmlink.implementations.git.exception.GitException;

import org.eclipse.jgit.transport.RemoteRefUpdate;

interface RemoteRefUpdateHandler {
    boolean canHandle(final RemoteRefUpdate.Status status);

    String getMessage(final RemoteRefUpdate remoteRefUpdate);

    GitException generateException(final RemoteRefUpdate remoteRefUpdate);
}

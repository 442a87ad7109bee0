/*
 * Turns one JGit push result into a GitException by reading its status and passing the update to
 * the first handler in a fixed list that accepts that status.
 */
package com.mathworks.cmlink.implementations.git.exception.refupdates;

import com.mathworks.cmlink.implementations.git.exception.GitException;

import java.util.Arrays;
import java.util.Collection;

import org.eclipse.jgit.transport.RemoteRefUpdate;

public class RemoteRefUpdateExceptionGenerator {
    /**
     * Order matters: the default handler accepts any status and must stay last, or it would shadow
     * the specific handlers after it.
     */
    private final Collection<RemoteRefUpdateHandler> fRemoteRefUpdateHandlers = Arrays.asList(
            new RejectedNonFastForward(),
            new RejectedNoDelete(),
            new RejectedOtherReason(),
            new RejectedRemoteChanged(),
            new NonExistentRef(),
            new UpToDateRemoteRef(),
            new DefaultRemoteRefUpdateHandler());

    /**
     * An UP_TO_DATE status yields an UpToDateRefException, so callers can tell it apart by type.
     */
    public GitException generate(final RemoteRefUpdate remoteRefUpdate) {
        final RemoteRefUpdate.Status status = remoteRefUpdate.getStatus();
        for (final RemoteRefUpdateHandler handler : fRemoteRefUpdateHandlers) {
            if (handler.canHandle(status)) {
                return handler.generateException(remoteRefUpdate);
            }
        }
        return new GitException(new DefaultRemoteRefUpdateHandler().generateException(remoteRefUpdate));
    }
}

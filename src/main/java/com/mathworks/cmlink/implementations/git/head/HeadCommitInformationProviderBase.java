/*
 * Reads the HEAD commit of a JGit repository and pushes it to registered listeners on request.
 * fireHeadChangeEvent resolves HEAD through getHead, which wraps getHeadCommit and turns any
 * failure into a GitException. Listeners are kept only in this object.
 */
package com.mathworks.cmlink.implementations.git.head;

import com.mathworks.cmlink.implementations.git.exception.GitException;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;

public class HeadCommitInformationProviderBase implements HeadCommitInformationProvider {

    private final Git fGit;
    /**
     * A copy-on-write list lets listeners add or remove themselves during notification without a
     * ConcurrentModificationException.
     */
    private final Collection<Listener> fListeners = new CopyOnWriteArrayList<HeadCommitInformationProvider.Listener>();

    public HeadCommitInformationProviderBase(Git git) {
        fGit = git;
    }

    public void add(Listener listener) {
        fListeners.add(listener);
    }

    public void remove(Listener listener) {
        fListeners.remove(listener);
    }

    public void fireHeadChangeEvent() throws GitException {
        // HEAD is resolved once, before the loop, so every listener gets the same commit. If
        // resolution throws, no listener is notified.
        RevCommit lCommit = getHead();
        for (Listener lListener : fListeners) {
            lListener.headChanged(lCommit);
        }
    }

    public RevCommit getHead() throws GitException {
        try {
            return getHeadCommit(fGit.getRepository());
        } catch (Exception exception) {
            throw new GitException(exception);
        }
    }

    public static RevCommit getHeadCommit(Repository repo) throws Exception {
        ObjectId headCommitId = repo.resolve(Constants.HEAD);
        // resolve returns null when HEAD points at nothing, as in a repository with no commits.
        // Null is then returned and passed on to listeners.
        if (headCommitId == null) {
            return null;
        }
        RevWalk revWalk = new RevWalk(repo);
        return revWalk.parseCommit(headCommitId);
    }
}

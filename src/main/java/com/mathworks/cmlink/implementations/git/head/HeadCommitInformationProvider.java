package com.mathworks.cmlink.implementations.git.head;

import com.mathworks.cmlink.implementations.git.exception.GitException;

import org.eclipse.jgit.revwalk.RevCommit;

/**
 * Provides information regarding the head commit and the ability to subscribe
 * to head change events
 */
public interface HeadCommitInformationProvider {

    /**
     * In the base implementation, listeners are called synchronously from fireHeadChangeEvent and
     * get the commit read at that moment. This may be null when HEAD resolves to no commit, as in
     * a repository with no commits yet.
     */
    public interface Listener {
        /**
         * Notification sent when the current HEAD commit changes
         */
        void headChanged(RevCommit head);
    }

    /**
     * @param listener to be notified of any change to the HEAD commit
     */
    void add(Listener listener);

    /**
     * @param listener that was previously added.
     */
    void remove(Listener listener);

    /**
     * This method will call :
     * #add(com.mathworks.cmlink.implementations.git.head.HeadCommitInformationProvider.Listener)
     * listeners with the new head.
     *
     * @throws com.mathworks.cmlink.implementations.git.exception.GitException if there is a problem interacting with the repository
     */
    void fireHeadChangeEvent() throws GitException;

    /**
     * @return the current HEAD commit
     * @throws GitException if there is a problem interacting with the repository.
     */
    RevCommit getHead() throws GitException;
}

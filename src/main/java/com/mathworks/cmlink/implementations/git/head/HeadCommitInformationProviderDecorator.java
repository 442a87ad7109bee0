/*
 * Forwards every HeadCommitInformationProvider call unchanged to a wrapped provider, so subclasses
 * can override single methods and reach the delegate through super.
 */
package com.mathworks.cmlink.implementations.git.head;

import com.mathworks.cmlink.implementations.git.exception.GitException;

import org.eclipse.jgit.revwalk.RevCommit;

public class HeadCommitInformationProviderDecorator implements HeadCommitInformationProvider {

    /**
     * Listeners added through this class are stored in the delegate, not here.
     */
    private final HeadCommitInformationProvider fDelegate;

    public HeadCommitInformationProviderDecorator(HeadCommitInformationProvider delegate) {
        fDelegate = delegate;
    }

    public void add(Listener listener) {
        fDelegate.add(listener);
    }

    public void remove(Listener listener) {
        fDelegate.remove(listener);
    }

    public void fireHeadChangeEvent() throws GitException {
        fDelegate.fireHeadChangeEvent();
    }

    public RevCommit getHead() throws GitException {
        return fDelegate.getHead();
    }
}

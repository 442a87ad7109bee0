/*
 * Wraps another TagManager and notifies registered listeners after each tag it creates;
 * resolveCommit passes straight through with no notification.
 */
package com.mathworks.cmlink.implementations.git.tag;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.git.branch.BranchParameters;
import com.mathworks.cmlink.implementations.git.exception.GitException;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jgit.revwalk.RevCommit;

public class EventBroadcastingTagManager implements TagManager {

    private final TagManager fDelegate;
    /**
     * A copy-on-write list lets a listener be added while a notification loop runs, and that loop
     * keeps its snapshot. Duplicates are kept, so a listener added twice is called twice.
     */
    private final Collection<Listener> fListeners = new CopyOnWriteArrayList<>();

    public EventBroadcastingTagManager(TagManager delegate) {
        fDelegate = delegate;
    }

    public void add(final Listener listener) {
        fListeners.add(listener);
    }

    @Override
    public RevCommit resolveCommit(final String startPoint) throws ConfigurationManagementException {
        return fDelegate.resolveCommit(startPoint);
    }

    @Override
    public void createTag(final BranchParameters tagParameters, final String comment) throws GitException {
        fDelegate.createTag(tagParameters, comment);
        // Reached only if the delegate returned normally; a thrown GitException skips every
        // listener.
        for (Listener listener : fListeners) {
            listener.tagListChanged();
        }
    }

    public interface Listener {
        void tagListChanged();
    }
}

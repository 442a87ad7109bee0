/*
 * Holds a fixed copy of the revisions that can be selected, the current selection kept in natural
 * sort order, and listeners notified on each selectRevisions call.
 */
package com.mathworks.cmlink.util.ui.revision;

import com.mathworks.cmlink.api.Revision;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class RevisionSelectionModel {
    private final Collection<Revision> fSelectableRevisions;
    private final List<Revision> fSelectedRevisions;
    private final Collection<SelectionListener> fListeners;

    public RevisionSelectionModel(Collection<Revision> selectableRevisions) {
        // A copy is taken, so later changes to the caller's collection do not affect this model.
        fSelectableRevisions = new ArrayList<Revision>(selectableRevisions);
        fSelectedRevisions = new ArrayList<Revision>();
        fListeners = new ArrayList<SelectionListener>();
    }

    public void add(SelectionListener listener) {
        fListeners.add(listener);
    }

    public Collection<Revision> getSelectableRevisions() {
        return Collections.unmodifiableCollection(fSelectableRevisions);
    }

    public void selectRevisions(Collection<Revision> revisions) {
        fSelectedRevisions.clear();
        fSelectedRevisions.addAll(revisions);
        // Collections.sort requires each Revision to be mutually comparable.
        Collections.sort(fSelectedRevisions);
        // Listeners receive the caller's collection as passed, not the sorted copy.
        broadcastSelectionEvent(revisions);
    }

    public Collection<Revision> getSelectedRevisions() {
        // Returns a new list in descending order. For example, a stored selection [r1, r2, r3] is
        // returned as [r3, r2, r1].
        ArrayList<Revision> selectedRevisions = new ArrayList(fSelectedRevisions);
        Collections.sort(selectedRevisions);

        // Return the selected revisions in descending order
        Collections.reverse(selectedRevisions);
        return new ArrayList<Revision>(selectedRevisions);
    }

    public boolean isEmpty() {
        return fSelectedRevisions.isEmpty();
    }

    /**
     * Clearing the selection does not notify listeners.
     */
    public void clear() {
        fSelectedRevisions.clear();
    }

    private void broadcastSelectionEvent(Collection<Revision> selections) {
        // Listeners run in the order they were added, on the calling thread. A listener added
        // twice is called twice.
        for (SelectionListener listener : fListeners) {
            listener.revisionsSelected(selections);
        }
    }

    public interface SelectionListener {
        void revisionsSelected(Collection<Revision> selections);
    }
}

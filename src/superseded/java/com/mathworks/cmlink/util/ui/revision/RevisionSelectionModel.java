/*
 * Holds, per file, the revisions a user may choose from and the one currently chosen. Registered
 * listeners are told synchronously, in registration order, whenever a choice is set or cleared for
 * a file. The selectable map is kept by reference and exposed only as read-only views, while the
 * chosen revisions live in a private map.
 */
package com.mathworks.cmlink.util.ui.revision;

import com.mathworks.cmlink.api.Revision;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RevisionSelectionModel
{
    private final Map<File, Collection<Revision>> fSelectableRevisions;
    private final Map<File, Revision> fFileRevisionMap;
    private final Collection<SelectionListener> fListeners;

    public RevisionSelectionModel(Map<File, Collection<Revision>> selectableRevisions)
    {
        fSelectableRevisions = selectableRevisions;
        fFileRevisionMap = new HashMap<File, Revision>();
        fListeners = new ArrayList<SelectionListener>();
    }

    public void add(SelectionListener listener)
    {
        // Duplicates are allowed, so a listener added twice is notified twice for each event.
        fListeners.add(listener);
    }

    public Map<File, Collection<Revision>> getSelectableRevisions()
    {
        return Collections.unmodifiableMap(fSelectableRevisions);
    }

    public Collection<File> getSelectableFiles()
    {
        Set<File> selectableFiles = fSelectableRevisions.keySet();
        return Collections.unmodifiableSet(selectableFiles);
    }

    public void setRevision(File file, Revision revision)
    {
        // A null revision is stored as a real entry, so getRevision then returns null while
        // isEmpty reports false.
        fFileRevisionMap.put(file, revision);
        broadcastSelectionEvent(file, revision);
    }

    public Revision getRevision(File file)
    {
        return fFileRevisionMap.get(file);
    }

    public void clearRevision(File file)
    {
        fFileRevisionMap.remove(file);
        // Listeners are told even when the file had no revision chosen.
        broadcastClearEvent(file);
    }

    public boolean isEmpty()
    {
        return fFileRevisionMap.isEmpty();
    }

    public void clear()
    {
        // Unlike clearRevision, this sends no events, so listeners keep showing the old choices.
        fFileRevisionMap.clear();
    }

    public Map<File, Revision> getSelections()
    {
        // Returns a copy, so callers may change it without affecting this model.
        Map<File, Revision> selections = new HashMap<File, Revision>();
        selections.putAll(fFileRevisionMap);
        return selections;
    }

    private void broadcastSelectionEvent(File file, Revision revision)
    {
        for (SelectionListener listener : fListeners) {
            listener.revisionSelected(file, revision);
        }
    }

    private void broadcastClearEvent(File file)
    {
        for (SelectionListener listener : fListeners) {
            listener.revisionCleared(file);
        }
    }

    public interface SelectionListener
    {
        public void revisionSelected(File file, Revision revision);

        public void revisionCleared(File file);
    }
}

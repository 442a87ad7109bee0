// Stand-in for MathWorks' cmlinkutils library (com.mathworks.toolbox.cmlinkutils), not the real library.
// A path tree whose entries can be replaced; listeners hear which entries (made-up parents included)
// came and went. An entry whose UUID stays but which is no longer equal to the old one counts as both.
package com.mathworks.toolbox.cmlinkutils.trees.path;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class UpdatablePathEntryTree<T> extends PathEntryTree<T> {
    private final Collection<Listener<T>> fListeners = new CopyOnWriteArrayList<Listener<T>>();

    protected UpdatablePathEntryTree(PathEntry<T> root) {
        super(root);
    }

    public static <T> UpdatablePathEntryTree<T> generateFor(Collection<? extends PathEntry<T>> entries,
                                                            PathEntry<T> root) {
        UpdatablePathEntryTree<T> tree = new UpdatablePathEntryTree<T>(root);
        tree.build(entries);
        return tree;
    }

    public void update(Collection<? extends PathEntry<T>> entries) {
        List<PathEntry<T>> added = new ArrayList<PathEntry<T>>();
        List<PathEntry<T>> removed = new ArrayList<PathEntry<T>>();
        synchronized (this) {
            Map<String, PathEntry<T>> before = getEntries();
            build(entries);
            Map<String, PathEntry<T>> after = getEntries();
            for (Map.Entry<String, PathEntry<T>> entry : before.entrySet()) {
                PathEntry<T> now = after.get(entry.getKey());
                if (now == null || !now.equals(entry.getValue())) {
                    removed.add(entry.getValue());
                }
            }
            for (Map.Entry<String, PathEntry<T>> entry : after.entrySet()) {
                PathEntry<T> then = before.get(entry.getKey());
                if (then == null || !entry.getValue().equals(then)) {
                    added.add(entry.getValue());
                }
            }
        }
        if (!added.isEmpty() || !removed.isEmpty()) {
            for (Listener<T> listener : fListeners) {
                listener.treeChanged(added, removed);
            }
        }
    }

    public void addListener(Listener<T> listener) {
        fListeners.add(listener);
    }

    public void removeListener(Listener<T> listener) {
        fListeners.remove(listener);
    }

    public interface Listener<T> {
        void treeChanged(Collection<PathEntry<T>> entriesAdded, Collection<PathEntry<T>> entriesRemoved);
    }
}

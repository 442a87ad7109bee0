// Stand-in for MathWorks' cmlinkutils library (com.mathworks.toolbox.cmlinkutils), not the real library.
// A tree built from path entries: each entry goes under its parent, and parents that were not given
// are made from getParent() up to the root. Entries are told apart by getUUID().
package com.mathworks.toolbox.cmlinkutils.trees.path;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PathEntryTree<T> {
    // Guards against a getParent() chain that never reaches the root.
    private static final int MAX_DEPTH = 10000;

    private final PathEntry<T> fRoot;
    private final Map<String, PathEntry<T>> fEntries = new LinkedHashMap<String, PathEntry<T>>();
    private final Map<String, List<PathEntry<T>>> fChildren = new LinkedHashMap<String, List<PathEntry<T>>>();
    private final Set<String> fGiven = new HashSet<String>();

    protected PathEntryTree(PathEntry<T> root) {
        fRoot = root;
    }

    public static <T> PathEntryTree<T> generateFor(Collection<? extends PathEntry<T>> entries, PathEntry<T> root) {
        PathEntryTree<T> tree = new PathEntryTree<T>(root);
        tree.build(entries);
        return tree;
    }

    public PathEntry<T> getRoot() {
        return fRoot;
    }

    public synchronized List<PathEntry<T>> getChildren(PathEntry<T> parent) {
        List<PathEntry<T>> children = fChildren.get(parent.getUUID());
        return children == null ? new ArrayList<PathEntry<T>>() : new ArrayList<PathEntry<T>>(children);
    }

    // Every entry in the tree apart from the root, the made-up parents included.
    protected synchronized Map<String, PathEntry<T>> getEntries() {
        return new LinkedHashMap<String, PathEntry<T>>(fEntries);
    }

    protected synchronized void build(Collection<? extends PathEntry<T>> entries) {
        fEntries.clear();
        fChildren.clear();
        fGiven.clear();
        for (PathEntry<T> entry : entries) {
            if (entry != null && !entry.getUUID().equals(fRoot.getUUID())) {
                insert(entry);
            }
        }
    }

    private void insert(PathEntry<T> entry) {
        String key = entry.getUUID();
        if (fEntries.containsKey(key)) {
            // A given entry takes the place of a parent made up for an earlier entry.
            if (fGiven.add(key)) {
                replace(fEntries.get(key), entry);
            }
            return;
        }
        fGiven.add(key);

        // The chain of missing entries from this one up to the first that is present (or the root).
        List<PathEntry<T>> chain = new ArrayList<PathEntry<T>>();
        chain.add(entry);
        String parentKey = fRoot.getUUID();
        PathEntry<T> current = entry;
        for (int depth = 0; depth < MAX_DEPTH; depth++) {
            PathEntry<T> parent = current.getParent();
            if (parent == null || parent.getUUID().equals(current.getUUID())) {
                break;
            }
            String candidate = parent.getUUID();
            if (candidate.equals(fRoot.getUUID()) || fEntries.containsKey(candidate)) {
                parentKey = candidate;
                break;
            }
            chain.add(parent);
            current = parent;
        }

        for (int i = chain.size() - 1; i >= 0; i--) {
            PathEntry<T> link = chain.get(i);
            fEntries.put(link.getUUID(), link);
            List<PathEntry<T>> siblings = fChildren.get(parentKey);
            if (siblings == null) {
                siblings = new ArrayList<PathEntry<T>>();
                fChildren.put(parentKey, siblings);
            }
            siblings.add(link);
            parentKey = link.getUUID();
        }
    }

    private void replace(PathEntry<T> old, PathEntry<T> entry) {
        fEntries.put(entry.getUUID(), entry);
        for (List<PathEntry<T>> siblings : fChildren.values()) {
            int index = siblings.indexOf(old);
            if (index >= 0) {
                siblings.set(index, entry);
                return;
            }
        }
    }
}

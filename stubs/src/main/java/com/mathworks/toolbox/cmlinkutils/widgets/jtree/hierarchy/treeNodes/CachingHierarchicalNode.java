// Stand-in for MathWorks' cmlinkutils library (com.mathworks.toolbox.cmlinkutils), not the real library.
// A node whose children are made from a list of values and kept until updateList() is called; a child
// whose value is unchanged (same UUID, same name, equal value) is kept, others are made anew, and the
// children that went are disposed. Listeners hear about every update.
package com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes;

import com.mathworks.toolbox.shared.computils.util.Unique;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class CachingHierarchicalNode<T extends Unique, V extends Unique, E extends Exception>
        implements HierarchicalNode<T, E> {
    private final Collection<HierarchyChangeListener> fListeners = new CopyOnWriteArrayList<HierarchyChangeListener>();
    private Map<String, Child<V, E>> fChildren = null;

    protected abstract List<V> generateValueList() throws E;

    // May answer null for a value that gets no node.
    protected abstract HierarchicalNode<V, E> generateChildNodeFor(V value);

    protected abstract String getNameFor(V value);

    @Override
    public List<HierarchicalNode<?, E>> getChildren() throws E {
        synchronized (this) {
            if (fChildren == null) {
                fChildren = generate(new LinkedHashMap<String, Child<V, E>>());
            }
            return nodesOf(fChildren);
        }
    }

    public void updateList() throws E {
        synchronized (this) {
            Map<String, Child<V, E>> old = fChildren == null ? new LinkedHashMap<String, Child<V, E>>() : fChildren;
            fChildren = generate(old);
        }
        for (HierarchyChangeListener listener : fListeners) {
            listener.childrenChanged();
        }
    }

    @Override
    public void addListener(HierarchyChangeListener listener) {
        fListeners.add(listener);
    }

    @Override
    public void dispose() {
        synchronized (this) {
            if (fChildren != null) {
                for (Child<V, E> child : fChildren.values()) {
                    child.fNode.dispose();
                }
                fChildren = null;
            }
        }
        fListeners.clear();
    }

    private Map<String, Child<V, E>> generate(Map<String, Child<V, E>> old) throws E {
        Map<String, Child<V, E>> children = new LinkedHashMap<String, Child<V, E>>();
        for (V value : generateValueList()) {
            String key = value.getUUID() + "\n" + getNameFor(value);
            Child<V, E> previous = old.get(key);
            if (previous != null && previous.fValue.equals(value)) {
                children.put(key, previous);
            } else {
                HierarchicalNode<V, E> node = generateChildNodeFor(value);
                if (node != null) {
                    children.put(key, new Child<V, E>(value, node));
                }
            }
        }
        for (Map.Entry<String, Child<V, E>> entry : old.entrySet()) {
            if (children.get(entry.getKey()) != entry.getValue()) {
                entry.getValue().fNode.dispose();
            }
        }
        return children;
    }

    private static <V extends Unique, E extends Exception> List<HierarchicalNode<?, E>> nodesOf(
            Map<String, Child<V, E>> children) {
        List<HierarchicalNode<?, E>> nodes = new ArrayList<HierarchicalNode<?, E>>();
        for (Child<V, E> child : children.values()) {
            nodes.add(child.fNode);
        }
        return nodes;
    }

    private static class Child<V extends Unique, E extends Exception> {
        private final V fValue;
        private final HierarchicalNode<V, E> fNode;

        Child(V value, HierarchicalNode<V, E> node) {
            fValue = value;
            fNode = node;
        }
    }
}

// Stand-in for MathWorks' cmlinkutils library (com.mathworks.toolbox.cmlinkutils), not the real library.
// Orders hierarchical nodes by name, ignoring case first, then by their contents' UUID.
package com.mathworks.toolbox.cmlinkutils.widgets.jtree;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.util.Unique;

import java.util.Comparator;

public class NodeComparator<E extends Exception> implements Comparator<HierarchicalNode<?, E>> {
    @Override
    public int compare(HierarchicalNode<?, E> first, HierarchicalNode<?, E> second) {
        String firstName = String.valueOf(first.getName());
        String secondName = String.valueOf(second.getName());
        int result = firstName.compareToIgnoreCase(secondName);
        if (result == 0) {
            result = firstName.compareTo(secondName);
        }
        if (result == 0) {
            result = String.valueOf(uuidOf(first)).compareTo(String.valueOf(uuidOf(second)));
        }
        return result;
    }

    private static String uuidOf(HierarchicalNode<?, ?> node) {
        Unique contents = node.getContents();
        return contents == null ? null : contents.getUUID();
    }
}

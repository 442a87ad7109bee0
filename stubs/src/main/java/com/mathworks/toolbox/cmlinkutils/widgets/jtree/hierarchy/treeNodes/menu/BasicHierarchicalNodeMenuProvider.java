// Stand-in for MathWorks' cmlinkutils library (com.mathworks.toolbox.cmlinkutils), not the real library.
// A fixed list of context menu entries, and which of them apply to a selection of nodes.
package com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class BasicHierarchicalNodeMenuProvider<E extends Exception> {
    private final List<HierarchicalNodeMenuItem<?, E>> fItems;

    @SafeVarargs
    public BasicHierarchicalNodeMenuProvider(HierarchicalNodeMenuItem<?, E>... items) {
        fItems = Collections.unmodifiableList(new ArrayList<HierarchicalNodeMenuItem<?, E>>(Arrays.asList(items)));
    }

    public List<HierarchicalNodeMenuItem<?, E>> getMenuItems() {
        return fItems;
    }

    // The entries to show: unless the type check is bypassed, every node must hold a value of the
    // entry's value type; then the entry itself must find the nodes applicable.
    public List<HierarchicalNodeMenuItem<?, E>> getApplicableItems(Collection<HierarchicalNode<?, E>> nodes,
                                                                   boolean bypassTypeCheck) {
        List<HierarchicalNodeMenuItem<?, E>> applicable = new ArrayList<HierarchicalNodeMenuItem<?, E>>();
        for (HierarchicalNodeMenuItem<?, E> item : fItems) {
            if ((bypassTypeCheck || allHold(nodes, item.getValueType())) && item.isApplicable(nodes)) {
                applicable.add(item);
            }
        }
        return applicable;
    }

    private static boolean allHold(Collection<? extends HierarchicalNode<?, ?>> nodes, Class<?> type) {
        for (HierarchicalNode<?, ?> node : nodes) {
            if (!type.isInstance(node.getContents())) {
                return false;
            }
        }
        return true;
    }
}

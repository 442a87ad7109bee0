// Stand-in for MathWorks' cmlinkutils library (com.mathworks.toolbox.cmlinkutils), not the real library.
// A fixed list of double-click actions; a double click runs the first one that applies to the node.
package com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.doubleclick;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BasicHierarchicalNodeDoubleClickActionProvider<E extends Exception> {
    private final List<HierarchicalNodeDoubleClickAction<E>> fActions;

    @SafeVarargs
    public BasicHierarchicalNodeDoubleClickActionProvider(HierarchicalNodeDoubleClickAction<E>... actions) {
        fActions = new ArrayList<HierarchicalNodeDoubleClickAction<E>>(Arrays.asList(actions));
    }

    // The action for the node, or null if none applies.
    public HierarchicalNodeDoubleClickAction<E> getActionFor(HierarchicalNode<?, E> node) {
        for (HierarchicalNodeDoubleClickAction<E> action : fActions) {
            if (action.isApplicable(node)) {
                return action;
            }
        }
        return null;
    }
}

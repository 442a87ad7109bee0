// Stand-in for MathWorks' cmlinkutils library (com.mathworks.toolbox.cmlinkutils), not the real library.
// What a double click on a node does, for the nodes it applies to.
package com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.doubleclick;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;

public interface HierarchicalNodeDoubleClickAction<E extends Exception> {
    boolean isApplicable(HierarchicalNode<?, E> node);

    void performAction(HierarchicalNode<?, E> node) throws E;
}

// Stand-in for MathWorks' cmlinkutils library (com.mathworks.toolbox.cmlinkutils), not the real library.
// Makes the data dragged or copied out of a tree for a selection of nodes (null if it has none).
package com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.drag;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;

import java.awt.datatransfer.Transferable;
import java.util.Collection;

public interface HierarchicalNodeTransferableProvider<E extends Exception> {
    Transferable createTransferable(Collection<HierarchicalNode<?, E>> nodes);
}

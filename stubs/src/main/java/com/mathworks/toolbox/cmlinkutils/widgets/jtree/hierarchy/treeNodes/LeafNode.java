// Stand-in for MathWorks' cmlinkutils library (com.mathworks.toolbox.cmlinkutils), not the real library.
// A hierarchical node without children.
package com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes;

import com.mathworks.toolbox.shared.computils.util.Unique;

import java.util.ArrayList;
import java.util.List;

public abstract class LeafNode<T extends Unique, E extends Exception> implements HierarchicalNode<T, E> {
    @Override
    public List<HierarchicalNode<?, E>> getChildren() throws E {
        return new ArrayList<HierarchicalNode<?, E>>();
    }

    @Override
    public boolean isLeaf() {
        return true;
    }
}

// Stand-in for MathWorks' cmlinkutils library (com.mathworks.toolbox.cmlinkutils), not the real library.
// Handles the nodes of one class, turning each into an icon.
package com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.icon.handler;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.util.Unique;

import javax.swing.Icon;

public abstract class TypedNodeIconHandler<N> implements NodeIconHandler {
    private final Class<N> fNodeClass;

    protected TypedNodeIconHandler(Class<N> nodeClass) {
        fNodeClass = nodeClass;
    }

    public abstract Icon transform(N node);

    @Override
    public boolean canHandle(HierarchicalNode<? extends Unique, ? extends Exception> node) {
        return fNodeClass.isInstance(node);
    }

    @Override
    public Icon convert(HierarchicalNode<? extends Unique, ? extends Exception> node) {
        return transform(fNodeClass.cast(node));
    }
}

// Stand-in for MathWorks' cmlinkutils library (com.mathworks.toolbox.cmlinkutils), not the real library.
// Makes the Swing tree nodes for hierarchical nodes and says which may be selected: leaves always,
// nodes with children only if the factory was made with parentsSelectable (the default).
package com.mathworks.toolbox.cmlinkutils.widgets.jtree;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;

import javax.swing.tree.DefaultMutableTreeNode;

public class HierarchicalNodeConditionallySelectableJTreeNodeFactory<E extends Exception> {
    private final boolean fParentsSelectable;

    public HierarchicalNodeConditionallySelectableJTreeNodeFactory() {
        this(true);
    }

    public HierarchicalNodeConditionallySelectableJTreeNodeFactory(boolean parentsSelectable) {
        fParentsSelectable = parentsSelectable;
    }

    public DefaultMutableTreeNode createTreeNode(HierarchicalNode<?, E> node) {
        return new DefaultMutableTreeNode(node, !node.isLeaf());
    }

    public boolean isSelectable(HierarchicalNode<?, E> node) {
        return fParentsSelectable || node.isLeaf();
    }
}

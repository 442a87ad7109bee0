// Stand-in for MathWorks' cmlinkutils library (com.mathworks.toolbox.cmlinkutils), not the real library.
// An entry of a tree's context menu, offered for selections whose nodes hold values of its value type.
package com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;

import java.util.Collection;

import javax.swing.Icon;

public interface HierarchicalNodeMenuItem<T, E extends Exception> {
    Class<T> getValueType();

    // True if performAction must run on the event dispatch thread, false for a background thread.
    boolean needsSwing();

    String getName();

    String getID();

    void performAction(Collection<HierarchicalNode<?, E>> nodes) throws E;

    // Whether the entry is enabled for the nodes.
    boolean canPerform(Collection<HierarchicalNode<?, E>> nodes);

    // Whether the entry is shown for the nodes.
    boolean isApplicable(Collection<HierarchicalNode<?, E>> nodes);

    Icon getIcon();
}

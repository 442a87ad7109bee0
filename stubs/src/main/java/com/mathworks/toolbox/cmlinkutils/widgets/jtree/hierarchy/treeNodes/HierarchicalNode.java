// Stand-in for MathWorks' cmlinkutils library (com.mathworks.toolbox.cmlinkutils), not the real library.
// A node of a hierarchy shown in a HierarchicalNodeTreeView: it holds a value, names it and lists its children.
package com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes;

import com.mathworks.toolbox.shared.computils.util.Unique;

import java.util.List;

public interface HierarchicalNode<T extends Unique, E extends Exception> {
    // The child nodes; a leaf may answer null.
    List<HierarchicalNode<?, E>> getChildren() throws E;

    T getContents();

    boolean isLeaf();

    String getName();

    String getEditableName() throws E;

    Class<T> getType();

    void rename(String newName) throws E;

    boolean canEdit();

    boolean hideEdit();

    void addListener(HierarchyChangeListener listener);

    void dispose();
}

// Stand-in for MathWorks' cmlinkutils library (com.mathworks.toolbox.cmlinkutils), not the real library.
// Told when a hierarchical node's children have changed.
package com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes;

public interface HierarchyChangeListener {
    void childrenChanged();
}

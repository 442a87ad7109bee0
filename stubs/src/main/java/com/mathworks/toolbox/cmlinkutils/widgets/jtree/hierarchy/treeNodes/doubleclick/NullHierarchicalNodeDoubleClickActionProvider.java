// Stand-in for MathWorks' cmlinkutils library (com.mathworks.toolbox.cmlinkutils), not the real library.
// No double-click actions at all.
package com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.doubleclick;

public class NullHierarchicalNodeDoubleClickActionProvider<E extends Exception>
        extends BasicHierarchicalNodeDoubleClickActionProvider<E> {
    public NullHierarchicalNodeDoubleClickActionProvider() {
        super();
    }
}

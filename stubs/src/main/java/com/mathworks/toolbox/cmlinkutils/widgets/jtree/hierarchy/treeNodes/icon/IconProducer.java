// Stand-in for MathWorks' cmlinkutils library (com.mathworks.toolbox.cmlinkutils), not the real library.
// Gives the icon to show for a hierarchical node (null for none).
package com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.icon;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.util.Unique;

import javax.swing.Icon;

public interface IconProducer {
    Icon convert(HierarchicalNode<? extends Unique, ? extends Exception> node);
}

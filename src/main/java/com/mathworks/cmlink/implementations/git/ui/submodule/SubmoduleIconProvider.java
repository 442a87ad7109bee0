/*
 * Chooses tree icons from each node's contents: contents that are a Submodule go to the public
 * static createIconFor, which other code can also call directly, and any other contents get null.
 */
package com.mathworks.cmlink.implementations.git.ui.submodule;

import com.mathworks.cmlink.implementations.git.submodule.Submodule;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.icon.IconProducer;
import com.mathworks.toolbox.shared.computils.util.Unique;

import javax.swing.Icon;

public class SubmoduleIconProvider implements IconProducer
{
    @Override
    public Icon convert(HierarchicalNode<? extends Unique, ? extends Exception> hierarchicalNode)
    {
        // The check is on the runtime type of the contents, not on the node class.
        Unique unique = hierarchicalNode.getContents();
        if (unique instanceof Submodule)
        {
            return createIconFor((Submodule) unique);
        }
        else
        {
            return null;
        }
    }

    public static Icon createIconFor(Submodule submodule)
    {
        return null;
    }
}

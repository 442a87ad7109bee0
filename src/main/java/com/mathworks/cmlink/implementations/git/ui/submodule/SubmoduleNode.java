/*
 * Represents one submodule as a leaf in the submodule tree, named by the submodule's path. The
 * node does not change once built: it reports itself as not editable, ignores rename and listener
 * registration, and has nothing to release on dispose.
 */
package com.mathworks.cmlink.implementations.git.ui.submodule;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.git.submodule.Submodule;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchyChangeListener;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.LeafNode;

import java.util.List;

public class SubmoduleNode extends LeafNode<Submodule, ConfigurationManagementException>
{
    /**
     * The wrapped submodule, returned as the node's contents and used for its name.
     */
    private final Submodule fSubmodule;

    public SubmoduleNode(Submodule submodule)
    {
        fSubmodule = submodule;
    }

    @Override
    public List<HierarchicalNode<?, ConfigurationManagementException>> getChildren()
            throws ConfigurationManagementException
    {
        return null;
    }

    @Override
    public Submodule getContents()
    {
        return fSubmodule;
    }

    @Override
    public String getName()
    {
        // The path is the display name, matching SubmoduleRootNode.getNameFor for the same
        // submodule.
        return fSubmodule.getPath();
    }

    @Override
    public String getEditableName() throws ConfigurationManagementException
    {
        return null;
    }

    @Override
    public Class<Submodule> getType()
    {
        return Submodule.class;
    }

    @Override
    public void rename(String string) throws ConfigurationManagementException
    {
        return;
    }

    @Override
    public boolean canEdit()
    {
        return false;
    }

    @Override
    public boolean hideEdit()
    {
        return false;
    }

    @Override
    public void addListener(HierarchyChangeListener hierarchyChangeListener)
    {
        // No listener is stored, so nothing is ever notified of changes to this node.
        return;
    }

    @Override
    public void dispose()
    {
        return;
    }
}

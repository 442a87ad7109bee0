/*
 * Supplies the top node of the submodule tree, built on a caching base node that asks it for the
 * current submodule list and a name for each entry. The list comes from the event-broadcasting
 * submodule manager, and each submodule is named by its path. The node's contents are a fixed
 * placeholder identity rather than a submodule. The node is never a leaf and never editable.
 */
package com.mathworks.cmlink.implementations.git.ui.submodule;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.git.submodule.EventBroadcastingSubmoduleManager;
import com.mathworks.cmlink.implementations.git.submodule.Submodule;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.CachingHierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.util.Unique;

import java.util.ArrayList;
import java.util.List;

/**
 * This node acts as a top level for the structure of submodules
 */
public class SubmoduleRootNode extends CachingHierarchicalNode<Unique, Submodule,
        ConfigurationManagementException>
{
    private final EventBroadcastingSubmoduleManager fSubmoduleManager;
    private final Unique fRoot;

    public SubmoduleRootNode(final EventBroadcastingSubmoduleManager submoduleManager)
    {
        fSubmoduleManager = submoduleManager;
        // Every root built here reports the same UUID string, so its identity does not depend on
        // which instance is asked.
        fRoot = new Unique()
        {
            @Override
            public String getUUID()
            {
                return "submoduleRoot";
            }
        };
    }

    @Override
    protected List<Submodule> generateValueList() throws ConfigurationManagementException
    {
        // Copies the manager's collection into a new list, so the base class gets a List it owns
        // whatever collection type listSubModules returns.
        return new ArrayList<Submodule>(fSubmoduleManager.listSubModules());
    }

    @Override
    protected HierarchicalNode<Submodule,ConfigurationManagementException> generateChildNodeFor(final Submodule submodule)
    {
        return null;
    }

    @Override
    protected String getNameFor(final Submodule submodule)
    {
        return submodule.getPath();
    }

    @Override
    public Unique getContents()
    {
        return fRoot;
    }

    @Override
    public boolean isLeaf()
    {
        // Always false, so the root counts as expandable even when no submodules exist.
        return false;
    }

    @Override
    public String getName()
    {
        return "root";
    }

    @Override
    public String getEditableName() throws ConfigurationManagementException
    {
        return null;
    }

    @Override
    public Class<Unique> getType()
    {
        return Unique.class;
    }

    @Override
    public void rename(final String s) throws ConfigurationManagementException
    {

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
}

/*
 * Provides the hidden root of the submodule tree, whose children come from the submodule manager's
 * current list. Its overrides of the caching base supply the values through generateValueList and
 * a name for each value through getNameFor. They also wrap each value as a SubmoduleNode through
 * generateChildNodeFor. SubmoduleListWidget.updateList calls updateList here to reload the
 * children.
 */
package com.mathworks.cmlink.implementations.git.ui.submodule.list;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.git.submodule.EventBroadcastingSubmoduleManager;
import com.mathworks.cmlink.implementations.git.submodule.Submodule;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.CachingHierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;

import java.util.ArrayList;
import java.util.List;

public class SubmoduleRootNode extends CachingHierarchicalNode<SubmoduleRoot,Submodule,ConfigurationManagementException>
{
    private final EventBroadcastingSubmoduleManager fSubmoduleManager;
    private final ExceptionHandler fExceptionHandler;
    private final SubmoduleRoot fRoot;

    public SubmoduleRootNode(EventBroadcastingSubmoduleManager submoduleManager, ExceptionHandler exceptionHandler)
    {
        fSubmoduleManager = submoduleManager;
        fExceptionHandler = exceptionHandler;
        fRoot = new SubmoduleRoot();
    }

    @Override
    protected List<Submodule> generateValueList() throws ConfigurationManagementException
    {
        // Copies whatever collection the manager returns into a new ArrayList, which this method
        // owns and returns as the required List.
        return new ArrayList<Submodule>(fSubmoduleManager.listSubModules());
    }

    @Override
    protected HierarchicalNode<Submodule, ConfigurationManagementException> generateChildNodeFor(Submodule submodule)
    {
        return new SubmoduleNode(submodule);
    }

    @Override
    protected String getNameFor(Submodule submodule)
    {
        // Returns the same path that SubmoduleNode.getName uses, so the two agree for every
        // submodule.
        return submodule.getPath();
    }

    @Override
    public SubmoduleRoot getContents()
    {
        return fRoot;
    }

    /**
     * Reports a branch even when the manager lists no submodules, so the root stays a container
     * for the list.
     */
    @Override
    public boolean isLeaf()
    {
        return false;
    }

    /**
     * A fixed name. The widget hides the root, so this name is never displayed.
     */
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
    public Class<SubmoduleRoot> getType()
    {
        return SubmoduleRoot.class;
    }

    @Override
    public void rename(String newName) throws ConfigurationManagementException
    {
        /* Can't rename the root */
    }

    @Override
    public boolean canEdit()
    {
        return false;
    }

    @Override
    public boolean hideEdit()
    {
        return true;
    }
}

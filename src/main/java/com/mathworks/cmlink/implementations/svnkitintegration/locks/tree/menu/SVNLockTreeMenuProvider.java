/*
 * Supplies the menu for a lock tree, which holds one item: a ReleaseLockMenuItem built from the
 * given lock manager and view context. That item releases, or after confirmation breaks, the locks
 * on the selected file nodes.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.locks.tree.menu;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.svnkitintegration.locks.model.SVNKitLockManager;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.BasicHierarchicalNodeMenuProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.HierarchicalNodeMenuItem;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;

public class SVNLockTreeMenuProvider extends BasicHierarchicalNodeMenuProvider<ConfigurationManagementException> {
    public SVNLockTreeMenuProvider(SVNKitLockManager lockManager, ViewContext viewContext) {
        super(new HierarchicalNodeMenuItem[]{new ReleaseLockMenuItem(lockManager, viewContext)});
    }
}

/*
 * Shows the repository's file locks as a tree and loads them in the background. newInstance wraps
 * the lock manager's lock tree in a root parent node and builds the view with lock-specific menus,
 * icons and ordering. It then has the shared executor fill the root through updateList and, once
 * that returns, expand every node on the Swing event thread. The view is returned straight away,
 * so callers may see it empty until loading finishes. A load failure goes to the view context, and
 * the tree is left unexpanded.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.locks.tree;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.svnkitintegration.locks.model.SVNKitLockManager;
import com.mathworks.cmlink.implementations.svnkitintegration.locks.model.SVNLockedFileParentPath;
import com.mathworks.cmlink.implementations.svnkitintegration.locks.tree.menu.SVNLockTreeMenuProvider;
import com.mathworks.cmlink.implementations.svnkitintegration.locks.tree.node.SVNLockParentNode;
import com.mathworks.cmlink.implementations.svnkitintegration.locks.tree.node.SVNLockedFileNode;
import com.mathworks.cmlink.util.CMExecutorService;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.HierarchicalNodeConditionallySelectableJTreeNodeFactory;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.HierarchicalNodeTreeView;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.NodeComparator;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.doubleclick.NullHierarchicalNodeDoubleClickActionProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.drag.AugmentedHierarchicalNodeTransferableProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.drag.HierarchicalNodeTransferableProvider;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;

import java.util.Comparator;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;

public class SVNLockTree extends HierarchicalNodeTreeView<ConfigurationManagementException> {
    public static final String NAME = "FileLockTree";

    public SVNLockTree(SVNLockParentNode fileLockTree, ViewContext viewContext, SVNKitLockManager lockManager) {
        // Drag gets an empty array of transferable providers and double-click gets a null action
        // provider, so dragging has no data types to offer and double-clicking a node has no
        // action.
        super(new HierarchicalNodeConditionallySelectableJTreeNodeFactory(),
                fileLockTree,
                new SVNLockTreeMenuProvider(lockManager, viewContext),
                new AugmentedHierarchicalNodeTransferableProvider(new HierarchicalNodeTransferableProvider[0]),
                new NullHierarchicalNodeDoubleClickActionProvider(),
                LockTreeIconProvider.newInstance(),
                viewContext,
                CMExecutorService.getExecutor(),
                generateSortingPolicy());
        setBypassHierarchyMenuConstraint(true);
        setName(NAME);
        getComponent().setBorder(BorderFactory.createEmptyBorder());
    }

    /**
     * Orders siblings so that lock parent nodes come before locked-file nodes, with each group
     * sorted by name; any other pair of node types falls back to NodeComparator's own order.
     */
    private static Comparator<HierarchicalNode<?, ConfigurationManagementException>> generateSortingPolicy() {
       return new NodeComparator<ConfigurationManagementException>() {

           @Override
           public int compare(HierarchicalNode<?, ConfigurationManagementException> o1,
                              HierarchicalNode<?, ConfigurationManagementException> o2) {

               // Returning 1 places a file after a parent whichever order they are passed in. For
               // example, comparing file "a.m" with parent "trunk" gives 1, and the reverse call
               // gives -1.
               if( o1 instanceof SVNLockedFileNode && o2 instanceof SVNLockParentNode)
               {
                   return 1;
               }
               else if( o2 instanceof SVNLockedFileNode && o1 instanceof SVNLockParentNode )
               {
                   return -1;
               }
               else if( o1 instanceof SVNLockedFileNode && o2 instanceof SVNLockedFileNode ) {
                   // Files compare by their locked path's name and parents by node name;
                   // String.compareTo is case-sensitive, so "Zeta.m" sorts before "alpha.m".
                   return ((SVNLockedFileNode) o1).getContents().getName().compareTo(((SVNLockedFileNode) o2).getContents().getName());
               }
               else if( o1 instanceof SVNLockParentNode && o2 instanceof SVNLockParentNode ) {
                   return o1.getName().compareTo(o2.getName());
               }

               return super.compare(o1, o2);
           }
       };
    }

    public static SVNLockTree newInstance(SVNKitLockManager lockManager, final ViewContext viewContext)
            throws ConfigurationManagementException {
        final SVNLockParentNode parentNode = new SVNLockParentNode(
                lockManager.getFileLockTree(),
                new SVNLockedFileParentPath("", null),
                viewContext);
        final SVNLockTree svnLockTree = new SVNLockTree(parentNode, viewContext, lockManager);
        // updateList runs on an executor thread rather than on the Swing event thread that called
        // newInstance.
        CMExecutorService.getExecutor().execute(new Runnable() {
            public void run() {
                try {
                    parentNode.updateList();
                    // expandAll is queued only after updateList returns, so the nodes it expands
                    // are already loaded, and it runs on the event thread because it changes the
                    // Swing tree.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() { svnLockTree.expandAll(); }

                    });
                } catch (ConfigurationManagementException e) {
                    // On failure the exception goes to the view context and no expansion is
                    // queued.
                    viewContext.handle(e);
                }
            }
        });
        return svnLockTree;
    }
}

/*
 * Tree view that shows the nodes of an SVNPropertyRootNode under a visible root, with single
 * selection and a context menu offering delete and create. createInstance is the only way to build
 * one. It makes the root node, then the view, then fills the list on the shared CM executor, so it
 * returns before the properties are read. Sorting puts nodes whose contents have no UUID first and
 * orders the rest by display name.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.list;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.EventBroadcastingSVNPropertyEditor;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.SVNPropertyEditor;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.list.menu.CreatePropertyMenu;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.list.menu.DeletePropertyMenu;
import com.mathworks.cmlink.util.CMExecutorService;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.HierarchicalNodeConditionallySelectableJTreeNodeFactory;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.HierarchicalNodeTreeView;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.doubleclick.BasicHierarchicalNodeDoubleClickActionProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.doubleclick.HierarchicalNodeDoubleClickAction;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.drag.AugmentedHierarchicalNodeTransferableProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.drag.HierarchicalNodeTransferableProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.BasicHierarchicalNodeMenuProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.HierarchicalNodeMenuItem;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;

import java.awt.Component;
import java.util.Comparator;

import javax.swing.JComponent;
import javax.swing.tree.TreeSelectionModel;

public class SVNPropertyListView extends HierarchicalNodeTreeView<ConfigurationManagementException> {
    /**
     * Set as the tree's component name in configureTree.
     */
    private static final String NAME = "SVNPropertyListView";

    private SVNPropertyListView(final SVNPropertyRootNode root,
                                final SVNPropertyEditor editor,
                                final ExceptionHandler exceptionHandler,
                                final JComponent parent) {
        // The drag and double-click providers are built from empty arrays of providers and
        // actions. The executor passed here is the same one createInstance uses for the initial
        // load.
        super(new HierarchicalNodeConditionallySelectableJTreeNodeFactory(false),
              root,
              new MenuProvider(editor, exceptionHandler, parent),
              new AugmentedHierarchicalNodeTransferableProvider(new HierarchicalNodeTransferableProvider[0]),
              new BasicHierarchicalNodeDoubleClickActionProvider(new HierarchicalNodeDoubleClickAction[0]),
              new SVNPropertyIconProvider(),
              exceptionHandler,
              CMExecutorService.getExecutor(),
              new NodeComparator());
        configureTree();
    }

    private void configureTree() {
        fTree.setShowsRootHandles(false);
        fTree.setRootVisible(true);
        fTree.setName(NAME);
        // Single selection means the actions receive at most one selected node, and
        // setAlwaysSelectNewItems makes newly added items become the selection.
        fTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        setAlwaysSelectNewItems(true);
    }

    public static SVNPropertyListView createInstance(final EventBroadcastingSVNPropertyEditor editor,
                                                     final ExceptionHandler exceptionHandler,
                                                     final JComponent parent) {
        // The root is built from the broadcasting editor, while the menus receive the same editor
        // as a plain SVNPropertyEditor.
        SVNPropertyRootNode root = SVNPropertyRootNode.newInstance(editor, exceptionHandler);
        SVNPropertyListView view = new SVNPropertyListView(root,
                                                           editor,
                                                           exceptionHandler,
                                                           parent);
        // The list is filled off the calling thread, so the view is returned empty and shows
        // entries once updateList finishes; any failure goes to the handler rather than to the
        // caller.
        CMExecutorService.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    root.updateList();
                } catch (ConfigurationManagementException e) {
                    exceptionHandler.handle(e);
                }
            }
        });
        return view;
    }

    /**
     * Context menu for tree nodes, delete first and then create, each with its own action instance
     * separate from the enclosure's buttons.
     */
    private static class MenuProvider extends BasicHierarchicalNodeMenuProvider<ConfigurationManagementException> {
        private MenuProvider(final SVNPropertyEditor editor,
                             final ExceptionHandler exceptionHandler,
                             final Component parent) {
            super(new HierarchicalNodeMenuItem[]{new DeletePropertyMenu(editor, exceptionHandler),
                  new CreatePropertyMenu(editor, exceptionHandler, parent)});
        }
    }

    /**
     * Nodes whose contents carry no UUID sort ahead of those that do. Otherwise, including when
     * both lack one, nodes compare by display name, so "a: 1" comes before "b: 2".
     */
    private static class NodeComparator implements Comparator<HierarchicalNode<?, ConfigurationManagementException>> {
        @Override
        public int compare(final HierarchicalNode<?, ConfigurationManagementException> a,
                           final HierarchicalNode<?, ConfigurationManagementException> b) {
            String u1 = a.getContents().getUUID();
            String u2 = b.getContents().getUUID();
            if ((u1 == null) && (u2 != null)) {
                return -1;
            }
            if ((u2 == null) && (u1 != null)) {
                return 1;
            }

            return a.getName().compareTo(b.getName());
        }
    }
}

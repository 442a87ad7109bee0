/*
 * Shows the repository's submodules as a flat, single-selection tree under a hidden root.
 * newInstance builds the root node over the submodule manager and constructs the view with menu,
 * icon and ordering providers. It then fills the list on the CMExecutorService executor instead of
 * the calling thread. The context menu uses the same DeleteSubmoduleMenu and AddSubmoduleMenu
 * kinds that back the buttons. updateList can be called again later to reload the children from
 * the manager.
 */
package com.mathworks.cmlink.implementations.git.ui.submodule.list;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.git.customizations.GitActionSet;
import com.mathworks.cmlink.implementations.git.exception.GitExceptionHandler;
import com.mathworks.cmlink.implementations.git.submodule.EventBroadcastingSubmoduleManager;
import com.mathworks.cmlink.implementations.git.submodule.SubmoduleManager;
import com.mathworks.cmlink.implementations.git.ui.submodule.list.menu.AddSubmoduleMenu;
import com.mathworks.cmlink.implementations.git.ui.submodule.list.menu.DeleteSubmoduleMenu;
import com.mathworks.cmlink.util.CMExecutorService;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.HierarchicalNodeConditionallySelectableJTreeNodeFactory;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.HierarchicalNodeTreeView;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.doubleclick.BasicHierarchicalNodeDoubleClickActionProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.drag.AugmentedHierarchicalNodeTransferableProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.BasicHierarchicalNodeMenuProvider;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;

import java.util.Comparator;

import javax.swing.JComponent;
import javax.swing.tree.TreeSelectionModel;

public class SubmoduleListWidget extends HierarchicalNodeTreeView<ConfigurationManagementException>
{
    /**
     * This is set as the JTree's component name, so the tree can be found by this string.
     */
    private static final String NAME = "SUBMODULE LIST WIDGET";

    private final SubmoduleRootNode fRootNode;
    private final ExceptionHandler fExceptionHandler;

    private SubmoduleListWidget(SubmoduleManager submoduleManager, SubmoduleRootNode rootNode, ExceptionHandler exceptionHandler, JComponent mainPanel, ApplicationInteractor applicationInteractor)
    {
        super(new HierarchicalNodeConditionallySelectableJTreeNodeFactory(false),
              rootNode,
              new MenuProvider(submoduleManager, exceptionHandler, mainPanel, applicationInteractor),
              new AugmentedHierarchicalNodeTransferableProvider(),
              new BasicHierarchicalNodeDoubleClickActionProvider(),
              new SubmoduleIconProvider(),
              exceptionHandler,
              CMExecutorService.getExecutor(),
              new NodeComparator());
        fRootNode = rootNode;
        fExceptionHandler = exceptionHandler;
        setAlwaysSelectNewItems(true);
        configureTree();
    }

    /**
     * Hides the root and its handles so only the submodule entries show, as a flat list.
     */
    private void configureTree()
    {
        fTree.setShowsRootHandles(false);
        fTree.setRootVisible(false);
        fTree.setName(NAME);
        // With single selection, getSelectedNodes hands at most one node to the Remove and Add
        // actions.
        fTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        setAlwaysSelectNewItems(true);
    }

    /**
     * Factory that wires the widget to the action set's exception handler and application
     * interactor, then starts loading the list in the background. The returned widget may still be
     * empty when the caller receives it.
     */
    public static SubmoduleListWidget newInstance(EventBroadcastingSubmoduleManager submoduleManager, GitActionSet cmActionSet, JComponent mainPanel)
    {
        final GitExceptionHandler exceptionHandler = cmActionSet.provideExceptionHandler();

        final SubmoduleRootNode rootNode = new SubmoduleRootNode(submoduleManager, exceptionHandler);

        final SubmoduleListWidget submoduleListWidget = new SubmoduleListWidget(submoduleManager, rootNode, exceptionHandler, mainPanel, cmActionSet.getApplicationInteractor());

        // Listing the submodules runs on the executor rather than the calling thread. A
        // ConfigurationManagementException raised there has no caller to reach, so it goes to the
        // exception handler.
        CMExecutorService.getExecutor().execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    submoduleListWidget.updateList();
                }
                catch(ConfigurationManagementException e)
                {
                    ((ExceptionHandler) exceptionHandler).handle(e);
                }
            }
        });

        return submoduleListWidget;
    }

    /**
     * Regenerates the children from the submodule manager through the root node. It throws if
     * listing the submodules fails.
     */
    public void updateList() throws ConfigurationManagementException
    {
        fRootNode.updateList();
    }

    /**
     * Context menu for the tree, offering delete and add. Both menus receive the main panel as
     * their component.
     */
    private static class MenuProvider extends BasicHierarchicalNodeMenuProvider<ConfigurationManagementException>
    {
        private MenuProvider(SubmoduleManager submoduleManager, ExceptionHandler exceptionHandler, JComponent mainPanel, ApplicationInteractor applicationInteractor)
        {
            super(new DeleteSubmoduleMenu(submoduleManager, exceptionHandler, mainPanel),
                  new AddSubmoduleMenu(submoduleManager, exceptionHandler, mainPanel, applicationInteractor));
        }
    }

    /**
     * Orders the submodule nodes. A node with a null UUID comes before one that has a UUID.
     * Otherwise nodes sort by name, which for a SubmoduleNode is its path, and ties fall back to
     * the UUID. For example, paths "libs/a" and "libs/b" put a before b, and two entries at the
     * same path are ordered by UUID.
     */
    private static class NodeComparator implements Comparator<HierarchicalNode<?,ConfigurationManagementException>>
    {
        @Override
        public int compare(HierarchicalNode<?, ConfigurationManagementException> node1, HierarchicalNode<?, ConfigurationManagementException> node2)
        {
            String uuid1 = node1.getContents().getUUID();
            String uuid2 = node2.getContents().getUUID();
            if (uuid1 == null && uuid2 != null) return -1;
            if (uuid2 == null && uuid1 != null) return 1;

            int result = node1.getName().compareTo(node2.getName());
            if(result != 0) return result;

            return uuid1.compareTo(uuid2);
        }
    }
}

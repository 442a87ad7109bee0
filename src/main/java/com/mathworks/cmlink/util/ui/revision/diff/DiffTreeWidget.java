/*
 * Tree view that shows the paths in a change set as a folder hierarchy. The constructor configures
 * the base view with: a root DiffTreeEntryNode; a context menu built from the adapter, change set,
 * revision and interactor; drag support; a double-click provider that does nothing; the diff icon
 * provider; an exception handler adapted from the interactor; the shared CM executor; and a
 * folder-first comparator. It then names the component and expands every node. Child nodes are
 * produced lazily by DiffTreeEntryNode from the same path tree.
 */
package com.mathworks.cmlink.util.ui.revision.diff;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.util.CMExecutorService;
import com.mathworks.cmlink.util.CmlinkExceptionUtils;
import com.mathworks.cmlink.util.change.ChangePath;
import com.mathworks.cmlink.util.differencing.changeset.ChangeSet;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.tree.ParentPath;
import com.mathworks.cmlink.util.ui.revision.diff.menu.DiffTreeMenuProvider;
import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntry;
import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntryTree;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.HierarchicalNodeConditionallySelectableJTreeNodeFactory;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.HierarchicalNodeTreeView;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.NodeComparator;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.doubleclick.NullHierarchicalNodeDoubleClickActionProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.drag.AugmentedHierarchicalNodeTransferableProvider;

import java.util.Comparator;

public class DiffTreeWidget
    extends HierarchicalNodeTreeView<ConfigurationManagementException> {

    /**
     * This name is set on every widget instance, so the component can be found by name.
     */
    private static final String NAME = "DiffTreeWidget";

    public DiffTreeWidget(PathEntryTree<String> aRelativePathTree,
                          Revision aRevision,
                          ChangeSet aChangeSet,
                          InternalCMAdapter aCMAdapter,
                          ApplicationInteractor aApplicationInteractor) {
        // The root node wraps the tree's root entry, which is the synthetic root ChangePath when
        // the tree comes from DiffTreeFactory.
        super(new HierarchicalNodeConditionallySelectableJTreeNodeFactory<ConfigurationManagementException>(),
              new DiffTreeEntryNode(aRelativePathTree, aRelativePathTree.getRoot()),
              new DiffTreeMenuProvider(aCMAdapter,
                                       aChangeSet,
                                       aRevision,
                                       aApplicationInteractor),
              new AugmentedHierarchicalNodeTransferableProvider<ConfigurationManagementException>(),
              new NullHierarchicalNodeDoubleClickActionProvider<ConfigurationManagementException>(),
              DiffTreeIconProvider.newInstance(),
              CmlinkExceptionUtils.adapt(aApplicationInteractor.getExceptionHandler(),
                                         aCMAdapter),
              CMExecutorService.getExecutor(),
              sortByFolderFirst());

        setName(NAME);
        // This runs after the base view is built, so the tree opens with every node expanded.
        expandAll();
    }

    /**
     * Sorts sibling nodes with folders first, then by name within each group. For example, the
     * folder "z" comes before the file "a.m", and the files "b.m" and "a.m" are ordered as "a.m",
     * "b.m".
     */
    private static Comparator<HierarchicalNode<?, ConfigurationManagementException>> sortByFolderFirst() {
        return new NodeComparator<ConfigurationManagementException>() {
            @Override
            public int compare(HierarchicalNode<?, ConfigurationManagementException> aNode,
                               HierarchicalNode<?, ConfigurationManagementException> aOtherNode) {
                if (aNode instanceof DiffTreeEntryNode &&
                    aOtherNode instanceof DiffTreeEntryNode) {
                    final DiffTreeEntryNode node = (DiffTreeEntryNode) aNode;
                    final DiffTreeEntryNode otherNode = (DiffTreeEntryNode) aOtherNode;
                    final boolean isNodeDir = isFolder(node);
                    final boolean isOtherNodeDir = isFolder(otherNode);
                    if (isNodeDir == isOtherNodeDir) {
                        // The names are compared case-sensitively by character value, so "Zeta"
                        // sorts before "alpha".
                        return node.getName().compareTo(otherNode.getName());
                    }
                    return isNodeDir ? -1 : 1;
                }
                // Any pair where either node is not a DiffTreeEntryNode falls back to the default
                // ordering of NodeComparator.
                return super.compare(aNode, aOtherNode);
            }
        };
    }

    /**
     * An entry counts as a folder if it is a ParentPath, or a ChangePath whose isFile is false.
     * Entries of any other type are ordered as files.
     */
    private static boolean isFolder(DiffTreeEntryNode aNode) {
        final PathEntry path = aNode.getContents();
        return path instanceof ParentPath ||
                path instanceof ChangePath && !((ChangePath) path).isFile();
    }
}

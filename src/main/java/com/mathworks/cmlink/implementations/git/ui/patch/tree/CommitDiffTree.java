/*
 * Builds the Swing tree view that lists the files changed by one or more commits, grouped into
 * folders. Three factories differ only in the root node. One always uses a commit-list root with a
 * false flag, one picks a single root or a commit-list root depending on whether the map has a
 * null key, and one roots the tree at the map's first entry. Each factory goes through one private
 * constructor, which wires in the context menu, the icon handlers, the Git executor and a
 * comparator that puts folders before files, then expands the root nodes.
 */
package com.mathworks.cmlink.implementations.git.ui.patch.tree;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.git.customizations.GitActionSet;
import com.mathworks.cmlink.implementations.git.task.GitExecutor;
import com.mathworks.cmlink.implementations.git.ui.patch.tree.menu.CommitDiffMenuProvider;
import com.mathworks.cmlink.implementations.git.ui.patch.tree.nodes.CommitDiffParentNode;
import com.mathworks.cmlink.implementations.git.ui.patch.tree.nodes.CommitDiffPathNode;
import com.mathworks.cmlink.implementations.git.ui.patch.tree.nodes.CommitDiffRootNode;
import com.mathworks.cmlink.implementations.git.ui.patch.tree.nodes.CommitListDiffRootNode;
import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntryTree;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.HierarchicalNodeConditionallySelectableJTreeNodeFactory;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.HierarchicalNodeTreeView;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.NodeComparator;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.doubleclick.NullHierarchicalNodeDoubleClickActionProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.drag.AugmentedHierarchicalNodeTransferableProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.drag.HierarchicalNodeTransferableProvider;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;

import java.util.Comparator;
import java.util.Map;

import javax.swing.BorderFactory;

import org.eclipse.jgit.lib.ObjectId;

public class CommitDiffTree extends HierarchicalNodeTreeView<ConfigurationManagementException>
{
    public static final String NAME = "CommitDiffTree";

    private CommitDiffTree(final GitActionSet gitActionSet,
                           final ObjectId rootCommit,
                           final HierarchicalNode<?, ConfigurationManagementException> root,
                           final ViewContext parentFrame)
    {
        // No drag transferables are supplied and double-click does nothing; rootCommit goes to the
        // menu items, where the compare and save-current items read it as the newer revision.
        super(new HierarchicalNodeConditionallySelectableJTreeNodeFactory(),
              root,
              new CommitDiffMenuProvider(gitActionSet,
                                         rootCommit),
              new AugmentedHierarchicalNodeTransferableProvider(new HierarchicalNodeTransferableProvider[0]),
              new NullHierarchicalNodeDoubleClickActionProvider(),
              CommitDiffIconProvider.newInstance(),
              parentFrame,
              GitExecutor.getInstance(),
              sortFoldersBeforeFiles());

        setName(NAME);

        // Expands the root nodes once the view exists, then drops the default border of the tree
        // component.
        expandRootTreeNodes();
        getComponent().setBorder(BorderFactory.createEmptyBorder());
    }

    /**
     * Orders a file after any folder and a folder before any file, and sorts two nodes of the same
     * kind by name with String.compareTo, which is case-sensitive. For example, folder "src"
     * precedes file "a.m", and "B.m" precedes "a.m".
     */
    private static Comparator<HierarchicalNode<?, ConfigurationManagementException>> sortFoldersBeforeFiles()
    {
        return new NodeComparator<ConfigurationManagementException>() {

            @Override
            public int compare(final HierarchicalNode<?, ConfigurationManagementException> o1,
                               final HierarchicalNode<?, ConfigurationManagementException> o2)
            {
                if (o1 instanceof CommitDiffPathNode && o2 instanceof CommitDiffParentNode)
                {
                    return 1;
                }

                if (o2 instanceof CommitDiffPathNode && o1 instanceof CommitDiffParentNode)
                {
                    return -1;
                }

                // Reached only when o2 is not a folder; o2 must also be a file node for the cast
                // to succeed.
                if (o1 instanceof CommitDiffPathNode)
                {
                    return ((CommitDiffPathNode) o1).getContents().getName().compareTo(
                        ((CommitDiffPathNode) o2).getContents().getName());
                }

                // Reached only when o2 is not a file node; o2 must also be a folder node for the
                // cast to succeed.
                if (o1 instanceof CommitDiffParentNode)
                {
                    return ((CommitDiffParentNode) o1).getContents().getName().compareTo(
                        ((CommitDiffParentNode) o2).getContents().getName());
                }

                // When o1 is neither a file nor a folder node, ordering falls back to the base
                // comparator.
                return super.compare(o1, o2);
            }

        };
    }

    public static CommitDiffTree newSelectionComparisonInstance(final GitActionSet gitActionSet,
                                                                final ObjectId rootCommit,
                                                                final Map<ObjectId, PathEntryTree<String>> entries,
                                                                final ViewContext parentFrame)
    {
        // Always uses the commit-list root with the flag set to false, even when the map holds a
        // null key.
        final HierarchicalNode<?, ConfigurationManagementException> root = new CommitListDiffRootNode(rootCommit, entries, false);
        return new CommitDiffTree(gitActionSet, rootCommit, root, parentFrame);
    }

    public static CommitDiffTree newInstance(final GitActionSet gitActionSet,
                                             final ObjectId rootCommit,
                                             final Map<ObjectId, PathEntryTree<String>> entries,
                                             final ViewContext parentFrame)
    {
        final HierarchicalNode<?, ConfigurationManagementException> root = generateRootNode(rootCommit, entries);
        return new CommitDiffTree(gitActionSet, rootCommit, root, parentFrame);
    }

    private static HierarchicalNode<?, ConfigurationManagementException> generateRootNode(final ObjectId rootCommit,
                                                                                          final Map<ObjectId, PathEntryTree<String>> entries)
    {
        // Looks up the null key. If it maps to a tree, the view shows that single tree under a
        // root with no commit id; otherwise the whole map goes to a commit-list root.
        final PathEntryTree<String> value = entries.get(null);

        if (value != null)
        {
            return new CommitDiffRootNode(null, value);
        }
        else
        {
            return new CommitListDiffRootNode(rootCommit, entries);
        }
    }

    public static CommitDiffTree newSingleRootInstance(final GitActionSet gitActionSet,
                                                       final ObjectId rootCommit,
                                                       final Map<ObjectId, PathEntryTree<String>> entries,
                                                       final ViewContext parentFrame)
    {
        // Takes whichever entry the map's iterator returns first, so with several entries the
        // choice follows the map's iteration order; an empty map makes next() throw
        // NoSuchElementException.
        Map.Entry<ObjectId, PathEntryTree<String>> firstEntry = entries.entrySet().iterator().next();
        ObjectId objectId = firstEntry.getKey();
        PathEntryTree<String> pathEntryTree = firstEntry.getValue();

        // The root gets the entry's own key, while the menu items still receive rootCommit.
        final CommitDiffRootNode root = new CommitDiffRootNode(objectId, pathEntryTree);
        return new CommitDiffTree(gitActionSet, rootCommit, root, parentFrame);
    }
}

/*
 * Wraps one entry of a shared path tree as a read-only node for a hierarchical tree view. Children
 * are built on demand: each getChildren call asks the tree for this entry's children and wraps
 * each one in a new node that shares the same tree. A single root node is therefore enough to
 * expose the whole tree. Listener registration and disposal do nothing, and renaming and editing
 * are turned off, so a node never reports changes.
 */
package com.mathworks.cmlink.util.ui.revision.diff;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.util.change.ChangePath;
import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntry;
import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntryTree;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchyChangeListener;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;

import java.util.ArrayList;
import java.util.List;

public class DiffTreeEntryNode
    implements HierarchicalNode<PathEntry<String>, ConfigurationManagementException> {

    /**
     * The tree is shared by this node and every node created from it, and it is the only source of
     * child entries.
     */
    private final PathEntryTree<String> fTree;
    private final PathEntry<String> fPath;

    public DiffTreeEntryNode(PathEntryTree<String> aTree, PathEntry<String> aPath) {
        fTree = aTree;
        fPath = aPath;
    }

    @Override
    public List<HierarchicalNode<?, ConfigurationManagementException>> getChildren()
        throws ConfigurationManagementException {
        // Each call creates new node objects and a new ArrayList, so callers get a list they can
        // modify, and node identity is not kept between calls.
        return new ArrayList<>(ListTransformer.transform(fTree.getChildren(fPath),
                                         new SafeTransformer<PathEntry<String>, HierarchicalNode<?, ConfigurationManagementException>>() {
                                             @Override
                                             public HierarchicalNode<?, ConfigurationManagementException> transform(PathEntry<String> aTm) {
                                                 return new DiffTreeEntryNode(fTree, aTm);
                                             }
                                         }));
    }

    @Override
    public PathEntry<String> getContents() {
        return fPath;
    }

    @Override
    public void addListener(HierarchyChangeListener aListener) { }

    @Override
    public void dispose() { }

    @Override
    public boolean isLeaf() {
        // Only a ChangePath whose isFile is true counts as a leaf. Any other entry type, such as a
        // parent folder entry, is treated as a branch that may have children.
        return fPath instanceof ChangePath ? ((ChangePath) fPath).isFile() : false;
    }

    @Override
    public String getName() {
        return fPath.getName();
    }

    @Override
    public String getEditableName() throws ConfigurationManagementException {
        // Rename/edit unsupported
        return null;
    }

    @Override
    public Class<PathEntry<String>> getType() {
        // This is an unchecked cast of the entry's runtime class, for example ChangePath, so
        // type-based handlers can match on it.
        return (Class<PathEntry<String>>) fPath.getClass();
    }

    @Override
    public void rename(String aNewName) throws ConfigurationManagementException {
        // Rename unsupported
    }

    @Override
    public boolean canEdit() {
        return false;
    }

    @Override
    public boolean hideEdit() {
        // Together with canEdit returning false, this hides the edit control instead of showing it
        // disabled.
        return true;
    }
}

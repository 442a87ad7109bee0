/*
 * A non-leaf node in the lock tree for one parent path, such as a folder or a user root, in an
 * UpdatablePathEntryTree. Its child values are the tree's children of that path. Parent paths
 * become nested SVNLockParentNodes and locked file paths become SVNLockedFileNode leaves. The
 * constructor registers a listener on the shared tree that rebuilds the cached child list whenever
 * an added or removed entry sits directly under this path. dispose must be called to unregister
 * that listener.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.locks.tree.node;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.svnkitintegration.locks.model.SVNLockedFileParentPath;
import com.mathworks.cmlink.implementations.svnkitintegration.locks.model.SVNLockedFilePath;
import com.mathworks.cmlink.implementations.svnkitintegration.locks.model.SVNLockedUserRoot;
import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntry;
import com.mathworks.toolbox.cmlinkutils.trees.path.UpdatablePathEntryTree;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.CachingHierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.collections.CollectionUtil;
import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SVNLockParentNode extends CachingHierarchicalNode<SVNLockedFileParentPath, PathEntry<String>, ConfigurationManagementException> {
    private final UpdatablePathEntryTree<String> fPathEntryTree;
    private final SVNLockedFileParentPath fPath;
    private final ViewContext fViewContext;
    /**
     * Kept in a field so that dispose can remove the same listener instance that the constructor
     * added.
     */
    private final UpdatablePathEntryTree.Listener<String> fListener;

    public SVNLockParentNode(final UpdatablePathEntryTree<String> pathEntryTree, final SVNLockedFileParentPath node, ViewContext viewContext) {
        fPathEntryTree = pathEntryTree;
        fPath = node;
        fViewContext = viewContext;
        fListener = new UpdatablePathEntryTree.Listener<String>() {
            public void treeChanged(Collection<PathEntry<String>> entriesAdded, Collection<PathEntry<String>> entriesRemoved) {
                // Added and removed entries are checked together, because either kind changes this
                // node's direct children. Refresh failures go to the view context, because the
                // listener callback cannot throw the checked exception.
                if (refreshOnChange(CollectionUtil.join(entriesAdded, entriesRemoved))) {
                    try {
                        updateList();
                    } catch (ConfigurationManagementException e) {
                        fViewContext.handle(e);
                    }
                }
            }
        };
        // Registration happens in the constructor, so each node starts listening as soon as it is
        // built, and nested nodes built in generateChildNodeFor register as well.
        respondToLockChanges();
    }

    /**
     * Only direct children count. Take an entry whose parent is a subfolder of this path: it
     * returns false here and is left to that subfolder's own node.
     */
    private boolean refreshOnChange(Collection<PathEntry<String>> pathEntries) {
        for (PathEntry<String> pathEntry : pathEntries) {
            if (pathEntry.getParent().equals(fPath)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void dispose() {
        // The listener is removed before the superclass dispose, so a tree change cannot trigger
        // updateList on a node that is being disposed.
        fPathEntryTree.removeListener(fListener);
        super.dispose();
    }

    private void respondToLockChanges() {
        fPathEntryTree.addListener(fListener);
    }

    public SVNLockedFileParentPath getContents() {
        return fPath;
    }

    public boolean isLeaf() {
        return false;
    }

    public String getName() {
        // Goes through getNameFor, so a node for a user root shows the user instead of the path
        // name.
        return getNameFor(fPath);
    }

    public String getEditableName() throws ConfigurationManagementException {
        return null;
    }

    public Class<SVNLockedFileParentPath> getType() {
        return SVNLockedFileParentPath.class;
    }

    protected List<PathEntry<String>> generateValueList() throws ConfigurationManagementException {
        // The children are copied into a new list, so the cached values do not share the
        // collection returned by the tree.
        return new ArrayList<PathEntry<String>>(fPathEntryTree.getChildren(fPath));
    }

    public void rename(String s) throws ConfigurationManagementException {
    }

    public boolean canEdit() {
        return false;
    }

    public boolean hideEdit() {
        return true;
    }

    protected HierarchicalNode<PathEntry<String>, ConfigurationManagementException> generateChildNodeFor(PathEntry<String> value) {
        if (value instanceof SVNLockedFileParentPath) {
            final SVNLockParentNode newNode = new SVNLockParentNode(fPathEntryTree, (SVNLockedFileParentPath) value, fViewContext);
            try {
                // The nested node fills its child list right away, and an exception from this fill
                // is not passed on.
                newNode.updateList();
            } catch (ConfigurationManagementException e) {
            }
            return convert(newNode);
        } else if (value instanceof SVNLockedFilePath) {
            return convert(new SVNLockedFileNode((SVNLockedFilePath) value));
        } else {
            // Entries that are neither parent paths nor locked file paths get a null child node.
            return null;
        }
    }

    /**
     * An unchecked cast that lets a node typed on a PathEntry subtype stand in where the
     * superclass expects HierarchicalNode<PathEntry<String>, ...>.
     */
    HierarchicalNode<PathEntry<String>, ConfigurationManagementException> convert(HierarchicalNode<? extends PathEntry<String>, ConfigurationManagementException> parentNode) {
        return (HierarchicalNode<PathEntry<String>, ConfigurationManagementException>) parentNode;
    }

    protected String getNameFor(PathEntry<String> value) {
        if (value instanceof SVNLockedUserRoot) {
            return ((SVNLockedUserRoot)value).getUser();
        }
        return value.getName();
    }
}

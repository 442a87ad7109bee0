/*
 * A leaf node in the lock tree for one locked file path. Its label joins the file name, the lock
 * owner and, for locks held in this working copy, a localized local marker. It has no children,
 * cannot be renamed, and ignores listeners and disposal, since its contents never change.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.locks.tree.node;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.svncore.resources.SVNResources;
import com.mathworks.cmlink.implementations.svnkitintegration.locks.model.SVNLockedFilePath;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchyChangeListener;

import java.util.List;

public class SVNLockedFileNode implements HierarchicalNode<SVNLockedFilePath, ConfigurationManagementException> {
    private final SVNLockedFilePath fPath;

    public SVNLockedFileNode(SVNLockedFilePath path) {
        fPath = path;
    }

    /**
     * Resolved once, when the class loads, and shared by every file node.
     */
    private static final String LOCAL = SVNResources.getString("locks.local");

    public List<HierarchicalNode<?, ConfigurationManagementException>> getChildren() throws ConfigurationManagementException {
        // A leaf has no children, and this returns null instead of an empty list.
        return null;
    }

    public SVNLockedFilePath getContents() {
        return fPath;
    }

    public boolean isLeaf() {
        return true;
    }

    public String getName() {

        // For a file "model.slx" locked locally by owner "u1", getName gives "model.slx - u1 (" +
        // LOCAL + ")". For a lock that is not local, the parenthesis is left out.
        String localProperty = fPath.getLocal() ? " (" + LOCAL + ")" :  "";
        return fPath.getName() + " - " + fPath.getLock().getOwner() + localProperty;
    }

    public String getEditableName() throws ConfigurationManagementException {
        return null;
    }

    public Class<SVNLockedFilePath> getType() {
        return SVNLockedFilePath.class;
    }

    public void rename(String s) throws ConfigurationManagementException {
    }

    public boolean canEdit() {
        return false;
    }

    public boolean hideEdit() {
        return true;
    }

    /**
     * Listeners are not stored, because this node never changes after it is built.
     */
    public void addListener(HierarchyChangeListener hierarchyChangeListener) {
    }

    public void dispose() {
    }
}

/*
 * Leaf tree node wrapping one property entry and labelled "name: value" by generateDisplayString.
 * Renaming does nothing, editing is reported as off and hidden, and listeners are dropped, so
 * nothing done through the node alters the wrapped entry.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.list;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.SVNPropertyEntry;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchyChangeListener;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.LeafNode;

import java.util.List;

public class SVNPropertyEntryNode extends LeafNode<SVNPropertyEntry, ConfigurationManagementException> {
    private final SVNPropertyEntry fValue;

    public SVNPropertyEntryNode(final SVNPropertyEntry value) {
        this.fValue = value;
    }

    public static String generateDisplayString(final SVNPropertyEntry value) {
        return value.getName() + ": " + value.getValue();
    }

    public List<HierarchicalNode<?, ConfigurationManagementException>> getChildren() throws ConfigurationManagementException {
        // A leaf has no children, and this returns null rather than an empty list.
        return null;
    }

    @Override
    public SVNPropertyEntry getContents() {
        return fValue;
    }

    @Override
    public String getName() {
        return generateDisplayString(fValue);
    }

    public String getEditableName() throws ConfigurationManagementException {
        // Same "name: value" label as getName, for example "svn:ignore: *.o".
        return getName();
    }

    public Class<SVNPropertyEntry> getType() {
        return SVNPropertyEntry.class;
    }

    public void rename(final String s) throws ConfigurationManagementException {
    }

    public boolean canEdit() {
        return false;
    }

    public boolean hideEdit() {
        return true;
    }

    /**
     * Registration is ignored because the node raises no hierarchy changes.
     */
    public void addListener(final HierarchyChangeListener listener) {
    }

    public void dispose() {
    }
}

/*
 * Base for diff-tree menu items that act on ChangePath nodes. Each selected node must pass two
 * tests: it must be a file, and its change type must be one the subclass passed to the
 * constructor. The public performAction walks the selections, applies both tests and hands each
 * surviving node's raw path to the subclass hook, so a subclass only decides what to do with one
 * path. Every node's contents are cast to ChangePath, so selections must hold ChangePath contents.
 */
package com.mathworks.cmlink.util.ui.revision.diff.menu;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.util.change.ChangePath;
import com.mathworks.cmlink.util.resources.CMUtilResources;
import com.mathworks.toolbox.cmlinkutils.types.ChangeType;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.HierarchicalNodeMenuItem;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.Icon;

public abstract class RevisionMenuItem implements HierarchicalNodeMenuItem<ChangePath, ConfigurationManagementException> {
    /**
     * Holds the change types this item acts on. Duplicate constructor arguments collapse into one
     * entry, and passing no types leaves the set empty, so canPerform is then false for every
     * node.
     */
    private final HashSet<ChangeType> fSupportedTypes;
    private final String fID;

    RevisionMenuItem(String id, ChangeType... types) {
        fSupportedTypes = new HashSet<ChangeType>(Arrays.asList(types));
        fID = id;
    }

    public Class<ChangePath> getValueType() {
        return ChangePath.class;
    }

    public String getID() {
        return fID;
    }

    public String getName() {
        // The ID doubles as the resource key for the menu label.
        return CMUtilResources.getString(fID);
    }

    public boolean needsSwing() {
        return false;
    }

    @Override
    public void performAction(Collection<HierarchicalNode<?, ConfigurationManagementException>> selections) throws ConfigurationManagementException {
        // Example: with types CHANGED and DELETED, a selection of a changed file, an added file
        // and a changed folder runs the hook only for the changed file. The folder fails the file
        // test and the added file fails the type test.
        for (HierarchicalNode<?, ConfigurationManagementException> selection : selections) {
            if (!isApplicatble(selection))
                continue;
            if (canPerform(selection))
                performAction(getChangePath(selection).getRawPath());
        }
    }

    protected abstract void performAction(final String rawPath) throws ConfigurationManagementException;

    private ChangePath getChangePath(HierarchicalNode<?, ConfigurationManagementException> selection) {
        return (ChangePath) selection.getContents();
    }

    /**
     * Returns true if at least one node has a supported change type, and false for an empty
     * collection. Unlike isApplicable, it does not check that the node is a file.
     */
    public boolean canPerform(Collection<HierarchicalNode<?, ConfigurationManagementException>> selections) {
        for (HierarchicalNode<?, ConfigurationManagementException> selection : selections) {
            if (canPerform(selection))
                return true;
        }
        return false;
    }

    private boolean canPerform(HierarchicalNode<?, ConfigurationManagementException> selection) {
        final ChangePath changePath = getChangePath(selection);
        final ChangeType changeType = changePath.getChangeType();
        return fSupportedTypes.contains(changeType);
    }

    /**
     * Returns true if at least one selected node is a file, and false for an empty collection.
     */
    public boolean isApplicable(Collection<HierarchicalNode<?, ConfigurationManagementException>> selections) {
        for (HierarchicalNode<?, ConfigurationManagementException> selection : selections) {
            if (isApplicatble(selection))
                return true;
        }
        return false;
    }

    private boolean isApplicatble(HierarchicalNode<?, ConfigurationManagementException> selection) {
        return getChangePath(selection).isFile();
    }

    public Icon getIcon() {
        return null;
    }
}

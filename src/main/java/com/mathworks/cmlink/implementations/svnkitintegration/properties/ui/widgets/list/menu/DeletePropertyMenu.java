/*
 * Supplies the context-menu action that removes the selected Subversion properties. Each selected
 * node becomes its own task on the shared executor, which deletes the property by name through the
 * property editor and passes any failure to the exception handler.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.list.menu;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.svncore.resources.SVNResources;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.SVNPropertyEditor;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.SVNPropertyEntry;
import com.mathworks.cmlink.util.CMExecutorService;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.HierarchicalNodeMenuItem;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;

import java.util.Collection;

import javax.swing.Icon;

public class DeletePropertyMenu implements HierarchicalNodeMenuItem<SVNPropertyEntry, ConfigurationManagementException> {
    private final SVNPropertyEditor fSvnPropertyEditor;
    private final ExceptionHandler fExceptionHandler;

    public DeletePropertyMenu(SVNPropertyEditor svnPropertyEditor, ExceptionHandler exceptionHandler) {
        fSvnPropertyEditor = svnPropertyEditor;
        fExceptionHandler = exceptionHandler;
    }

    public Class<SVNPropertyEntry> getValueType() {
        return SVNPropertyEntry.class;
    }

    public boolean needsSwing() {
        // False because the action only queues background work and touches no Swing components.
        return false;
    }

    public String getName() {
        return SVNResources.getString(getID());
    }

    public String getID() {
        return "svnprop.ui.delete";
    }

    public void performAction(Collection<HierarchicalNode<?, ConfigurationManagementException>> ofValue) throws ConfigurationManagementException {
        // One task is queued per node, so selecting three properties queues three deletions, and a
        // failure in one does not stop the others.
        for (final HierarchicalNode<?, ConfigurationManagementException> node : ofValue) {
            CMExecutorService.getExecutor().submit(new Runnable() {
                public void run() {
                    try {
                        // Delete the selected property
                        fSvnPropertyEditor.deleteProperty(((SVNPropertyEntry)node.getContents()).getName());
                    } catch (ConfigurationManagementException e) {
                        fExceptionHandler.handle(e);
                    }
                }
            });
        }
    }

    /**
     * Accepts any selection, including an empty one, for which performAction queues nothing.
     */
    public boolean canPerform(Collection<HierarchicalNode<?, ConfigurationManagementException>> ofValue) {
        return true;
    }

    public boolean isApplicable(Collection<HierarchicalNode<?, ConfigurationManagementException>> ofValue) {
        return true;
    }

    public Icon getIcon() {
        return null;
    }
}

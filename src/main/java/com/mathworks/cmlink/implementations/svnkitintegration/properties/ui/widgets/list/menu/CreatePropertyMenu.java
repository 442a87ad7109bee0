/*
 * Supplies the context-menu action that adds a new Subversion property to a file. The user
 * supplies a name and value through a creation dialog on the calling thread. The write then runs
 * as a task on the shared executor, which first rejects a name that is already present and
 * otherwise hands the pair to the property editor. Errors from the duplicate check or the editor
 * are reported through the exception handler instead of being thrown to the menu.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.list.menu;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.svncore.SVNException;
import com.mathworks.cmlink.implementations.svncore.resources.SVNResources;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.SVNPropertyEditor;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.SVNPropertyEntry;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.creation.PropertyCreationDialog;
import com.mathworks.cmlink.util.CMExecutorService;
import com.mathworks.toolbox.cmlinkutils.util.UniqueFile;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.HierarchicalNodeMenuItem;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;

import java.awt.Component;
import java.util.Collection;

import javax.swing.Icon;

public class CreatePropertyMenu implements HierarchicalNodeMenuItem<UniqueFile, ConfigurationManagementException> {

    private final SVNPropertyEditor fSvnPropertyEditor;
    private final ExceptionHandler fExceptionHandler;
    private final Component fParentComponent;

    public CreatePropertyMenu(SVNPropertyEditor svnPropertyEditor, ExceptionHandler exceptionHandler, Component parentComponent) {
        fSvnPropertyEditor = svnPropertyEditor;
        fExceptionHandler = exceptionHandler;
        fParentComponent = parentComponent;
    }

    public Class<UniqueFile> getValueType() {
        return UniqueFile.class;
    }

    /**
     * True because performAction opens a dialog.
     */
    public boolean needsSwing() {
        return true;
    }

    public String getName() {
        return SVNResources.getString(getID());
    }

    /**
     * The ID also serves as the resource key for the menu label.
     */
    public String getID() {
        return "svnprop.ui.create";
    }

    @Override
    public void performAction(Collection<HierarchicalNode<?, ConfigurationManagementException>> ofValue) throws ConfigurationManagementException {
        // The entry is obtained before any background work starts, and its name and value are read
        // later on the executor thread.
        final SVNPropertyEntry entryToCreate = new PropertyCreationDialog(fParentComponent).getEntry();
        // Set the property on the background executor rather than the calling thread
        CMExecutorService.getExecutor().submit(new Runnable() {
            public void run() {
                try {
                    // If the property already exists, raise an exception
                    for (SVNPropertyEntry svnPropertyEntry : fSvnPropertyEditor.getProperties()) {
                        if (svnPropertyEntry.getName().equals(entryToCreate.getName())) {
                            fExceptionHandler.handle(new SVNException("svnprop.exception.creation.exists", svnPropertyEntry.getName()));
                            return;
                        }
                    }
                    // Set the new property
                    fSvnPropertyEditor.setProperty(entryToCreate.getName(), entryToCreate.getValue());
                } catch (ConfigurationManagementException e) {
                    fExceptionHandler.handle(e);
                }
            }
        });
    }

    /**
     * Always enabled and shown whatever nodes are selected, since performAction does not use the
     * selection.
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

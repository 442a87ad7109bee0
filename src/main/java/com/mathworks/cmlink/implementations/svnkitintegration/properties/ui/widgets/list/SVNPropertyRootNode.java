/*
 * Presents the Subversion properties of one file as the root of a tree: each property entry held
 * by the property editor becomes a child leaf node, and the root itself stands for the file. Built
 * through newInstance, the node subscribes to the editor's change notifications. On each change it
 * rebuilds its cached child list and then tells every hierarchy listener that its children
 * changed. Failures while rebuilding go to the exception handler rather than to the caller, and
 * dispose detaches the node from the editor again.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.list;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.SVNPropertyEditor;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.SVNPropertyEntry;
import com.mathworks.toolbox.cmlinkutils.util.UniqueFile;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.CachingHierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchyChangeListener;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.util.collections.CopyOnWriteList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SVNPropertyRootNode extends CachingHierarchicalNode<UniqueFile, SVNPropertyEntry, ConfigurationManagementException> {
    private final SVNPropertyEditor fPropertyEditor;
    private final SVNPropertyEditor.Listener fListener;
    private final ExceptionHandler fExceptionHandler;
    /**
     * Listeners are kept here as well as in the superclass, so this node can call childrenChanged
     * on them itself after a property change.
     */
    private final Collection<HierarchyChangeListener> fListeners = new CopyOnWriteList<HierarchyChangeListener>();
    private final UniqueFile fUniqueFile;

    /**
     * The constructor is private, and the editor listener is created here but only registered in
     * newInstance, once construction has finished, so the editor never holds a callback into a
     * partly built node.
     */
    private SVNPropertyRootNode(SVNPropertyEditor propertyEditor, ExceptionHandler exceptionHandler) {
        fPropertyEditor = propertyEditor;
        fUniqueFile = new UniqueFile(fPropertyEditor.getFile().getPath());
        fExceptionHandler = exceptionHandler;
        fListener = new SVNPropertyEditor.Listener() {
            public void propertiesChanged() {
                handlePropertyModification();
            }
        };
    }

    public static SVNPropertyRootNode newInstance(SVNPropertyEditor propertyEditor, ExceptionHandler exceptionHandler) {
        SVNPropertyRootNode node = new SVNPropertyRootNode(propertyEditor, exceptionHandler);
        propertyEditor.addListener(node.fListener);
        return node;
    }

    /**
     * Runs on whatever thread the editor uses to fire propertiesChanged. The cached list is
     * refreshed before listeners are told, so they read the new children, and a failing refresh
     * skips the notification entirely.
     */
    private void handlePropertyModification() {
        try {
            updateList();
            for (HierarchyChangeListener listener : fListeners) {
                listener.childrenChanged();
            }
        } catch (ConfigurationManagementException e) {
            fExceptionHandler.handle(e);
        }
    }

    /**
     * Empty because the root cannot be renamed, in line with canEdit returning false and
     * getEditableName returning null.
     */
    @Override
    public void rename(String name) throws ConfigurationManagementException {
    }

    @Override
    public void dispose() {
        // Unregistering first stops later property changes from rebuilding a node that is being
        // torn down.
        fPropertyEditor.removeListener(fListener);
        super.dispose();
    }

    @Override
    public void addListener(HierarchyChangeListener listener) {
        super.addListener(listener);
        fListeners.add(listener);
    }

    @Override
    protected List<SVNPropertyEntry> generateValueList() throws ConfigurationManagementException {
        // Copies the editor's properties into a new list, so the cached values do not share the
        // editor's collection.
        return new ArrayList<SVNPropertyEntry>(fPropertyEditor.getProperties());
    }

    @Override
    protected HierarchicalNode<SVNPropertyEntry, ConfigurationManagementException> generateChildNodeFor(SVNPropertyEntry value) {
        return new SVNPropertyEntryNode(value);
    }

    @Override
    protected String getNameFor(SVNPropertyEntry value) {
        // Name and value are joined with no separator; for example, name svn:eol-style with value
        // native gives svn:eol-stylenative, so the result differs whenever either part changes.
        return value.getName() + value.getValue();
    }

    public UniqueFile getContents() {
        return fUniqueFile;
    }

    @Override
    public String getName() {
        return fUniqueFile.getAbsolutePath();
    }

    @Override
    public String getEditableName() throws ConfigurationManagementException {
        return null;
    }

    @Override
    public Class<UniqueFile> getType() {
        return UniqueFile.class;
    }

    @Override
    public boolean hideEdit() {
        return true;
    }

    @Override
    public boolean isLeaf() {
        return false;
    }

    @Override
    public boolean canEdit() {
        return false;
    }
}

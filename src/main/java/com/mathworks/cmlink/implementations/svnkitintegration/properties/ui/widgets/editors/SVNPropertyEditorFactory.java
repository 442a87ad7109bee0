/*
 * Chooses the editing component for a property entry from its name, and passes on the editor,
 * interactor and remote info it was given. Each call builds a new component.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.RemoteInfo;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.SVNPropertyEditor;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.SVNPropertyEntry;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors.externals.SVNExternalsEditorPanel;

import javax.swing.JComponent;

/**
 * Responsible for surfacing the correct control for editing a svn property based on its type
 *
 */
public class SVNPropertyEditorFactory {
    private final SVNPropertyEditor fEditor;
    private final ApplicationInteractor fApplicationInteractor;
    private final RemoteInfo fRemoteInfo;

    public SVNPropertyEditorFactory(final SVNPropertyEditor propOperationProvider, final ApplicationInteractor interactor, RemoteInfo remoteInfo) {
        fApplicationInteractor = interactor;
        fRemoteInfo = remoteInfo;
        fEditor = propOperationProvider;
    }

    public JComponent createEditorFor(SVNPropertyEntry entry) {
        // Exact, case-sensitive comparison: only the name svn:externals gets the externals panel,
        // which also receives the remote info. Every other name, other svn: properties included,
        // gets the text editor, which is not given remote info.
        if (entry.getName().equals("svn:externals")) {
            return new SVNExternalsEditorPanel(entry, fEditor, fApplicationInteractor, fRemoteInfo).getComponent();
        } else {
            return new TextPropertyEditor(entry, fEditor, fApplicationInteractor).getComponent();
        }
    }
}

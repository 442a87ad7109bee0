/*
 * Named container panel that holds the editor SVNPropertyEditorFactory chooses for one property
 * entry. The editor is built once in the constructor and fills the centre of the panel, and
 * getComponent returns that panel.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.RemoteInfo;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.SVNPropertyEditor;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.SVNPropertyEntry;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.util.Disposable;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class PropertyValueEditorPane implements ComponentBuilder, Disposable {

    private final JPanel fRoot;
    public static final String NAME = "Property Editor Root";

    public PropertyValueEditorPane(final SVNPropertyEntry entry, final RemoteInfo remoteInfo, final SVNPropertyEditor propOperationProvider, final ApplicationInteractor interactor) {
        fRoot = new MJPanel();
        fRoot.setLayout(new BorderLayout());
        fRoot.setName(NAME);
        
        // A new factory is made for each pane. It picks the externals editor or the plain text
        // editor from the entry's name.
        fRoot.add(new SVNPropertyEditorFactory(propOperationProvider, interactor, remoteInfo).createEditorFor(entry),
                BorderLayout.CENTER);
    }

    /**
     * Calling dispose has no effect here.
     */
    public void dispose() {
    }

    public JComponent getComponent() {
        return fRoot;
    }
}

/*
 * Menu action that opens the property editor. showUI gets the file, its remote info and an
 * event-broadcasting editor from the superclass and opens an SVNPropertyEditorUI on them.
 * getDescription gives the menu label from the SVN resources.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.properties.ui;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.implementations.svncore.resources.SVNResources;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.EventBroadcastingSVNPropertyEditor;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.RemoteInfo;

import java.io.File;

import org.tmatesoft.svn.core.wc.SVNClientManager;

/**
 * Provides an entry point (Action) for editing svn properties
 */
public class SVNPropertyEditorAction extends SVNPropertyAction {

    public SVNPropertyEditorAction(SVNClientManager manager, ApplicationInteractor interactor) {
        super(manager, interactor);
    }

    @Override
    protected void showUI(File file, RemoteInfo remoteInfo, EventBroadcastingSVNPropertyEditor editor, ApplicationInteractor interactor) {
        // start blocks until the modal dialog is hidden, so showUI returns only after the user
        // closes the editor.
        new SVNPropertyEditorUI(file, remoteInfo, editor, interactor).start();
    }

    public String getDescription() {
        return SVNResources.getString("svnprop.menu.name");
    }
}

/*
 * File action that opens the svn:externals editor dialog for a directory under version control.
 * The base class builds the remote info and an event-broadcasting editor, then calls showUI on the
 * event thread.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.properties.ui;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.implementations.svncore.resources.SVNResources;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.EventBroadcastingSVNPropertyEditor;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.RemoteInfo;
import com.mathworks.cmlink.util.internalapi.InternalFileState;

import java.io.File;

import org.tmatesoft.svn.core.wc.SVNClientManager;

public class SVNExternalEditorAction extends SVNPropertyAction {
    public SVNExternalEditorAction(SVNClientManager clientManager, ApplicationInteractor interactor) {
        super(clientManager, interactor);
    }
    
    @Override
    protected void showUI(File file, RemoteInfo remoteInfo, EventBroadcastingSVNPropertyEditor editorModel, ApplicationInteractor applicationInteractor) {
        // start registers the dialog's listener and loads the property in the background; the
        // window appears only once that load reaches the event thread.
        new SVNExternalEditorDialog(file, remoteInfo, editorModel, applicationInteractor).start();
        
    }
    
    /**
     * Only displays on a directory
     * @see com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.SVNPropertyAction#isValid(java.io.File, com.mathworks.cmlink.util.internalapi.InternalFileState)
     */
    @Override
    public boolean isValid(File file, InternalFileState state) {
        // The directory check runs first, so files are rejected without consulting their status. A
        // directory must also pass the base status check.
        return file.isDirectory() && super.isValid(file, state);
    }
    
    @Override
    public String getDescription() {
        // Menu text comes from the SVN resource bundle.
        return SVNResources.getString("svnprop.external.action");
    }
}

/*
 * Base for file actions that open a property editor UI on an SVN working copy item. Executing the
 * action first reads the item's status for remote information on the calling thread. It then wraps
 * an SVNKit editor for the item in an event-broadcasting editor, schedules showUI on the event
 * thread and returns the editor straight away. Subclasses supply showUI and may narrow isValid.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.properties.ui;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.EventBroadcastingSVNPropertyEditor;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.RemoteInfo;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.SVNKitPropertyEditor;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.SVNPropertyEditor;
import com.mathworks.cmlink.util.internalapi.InternalCoreFileAction;
import com.mathworks.cmlink.util.internalapi.InternalFileState;

import java.io.File;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.wc.SVNClientManager;

public abstract class SVNPropertyAction implements InternalCoreFileAction {
    private final SVNClientManager fClientManager;
    private final ApplicationInteractor fApplicationInteractor;

    public SVNPropertyAction(SVNClientManager clientManager, ApplicationInteractor applicationInteractor) {
        fClientManager = clientManager;
        fApplicationInteractor = applicationInteractor;
    }

    /**
     * These actions show no icon.
     */
    @Override public Icon getIcon() {
        return null;
    }

    @Override
    public boolean isValid(File file, InternalFileState fileStatus) {
        if (fileStatus == null) {
            // No state information available
            return false;
        }
        LocalStatus localStatus = fileStatus.getLocalStatus();
        return (localStatus != LocalStatus.UNKNOWN && localStatus != LocalStatus.NOT_UNDER_CM);
    }

    @Override
    public boolean canCancel() {
        return false;
    }

    /**
     * The returned editor is discarded.
     */
    public void execute(File file) throws ConfigurationManagementException {
        executeReturningEditor(file);
    }

    /**
     * Returns before the UI appears, so the caller can add listeners to the returned editor or use
     * it directly.
     */
    public SVNPropertyEditor executeReturningEditor(final File file) throws ConfigurationManagementException {
        // Status is read first, so a failure throws here before any UI is scheduled.
        final RemoteInfo remoteInfo = getRemoteInfoFor(file);
        // The editor is wrapped so that sets and deletes made through the UI or through the
        // returned editor raise change events.
        final EventBroadcastingSVNPropertyEditor editorModel = new EventBroadcastingSVNPropertyEditor(new SVNKitPropertyEditor(fClientManager, file));
        SwingUtilities.invokeLater(new Runnable() {
            @Override public void run() {
                showUI(file, remoteInfo, editorModel, fApplicationInteractor);
            }
        });
        // This is the same instance the UI receives.
        return editorModel;
    }

    private RemoteInfo getRemoteInfoFor(File file) throws ConfigurationManagementException {
        try {
            // The false flag asks for local status only, so the URLs come from working copy data
            // without contacting the repository.
            return new RemoteInfo(fClientManager.getStatusClient().doStatus(file, false));
        } catch (SVNException e) {
            // SVN errors are rethrown as the API's ConfigurationManagementException.
            throw new ConfigurationManagementException(e);
        }
    }

    /**
     * Called on the event thread with the item, its remote info, and the same editor that is
     * returned to the caller.
     */
    protected abstract void showUI(File file, RemoteInfo remoteInfo, EventBroadcastingSVNPropertyEditor editorModel, ApplicationInteractor applicationInteractor);
}

/*
 * Modal dialog for editing the svn:externals property of one directory. start registers a listener
 * and reads the property on a background executor. The result goes to the event thread, which
 * rebuilds the panel with a text editor, an add-external button, a set button and a close button,
 * and shows the window the first time. Each later change reported by the editor model repeats the
 * same read and rebuild. Disposal marks the dialog as disposed and removes the listener, so a
 * queued reload cannot reopen it.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.properties.ui;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.svncore.resources.SVNResources;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.EventBroadcastingSVNPropertyEditor;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.RemoteInfo;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.SVNPropertyEditor;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.SVNPropertyEntry;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors.MutableString;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors.PropertyManager;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors.SetValueButton;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors.StringEditorWidget;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors.externals.creation.AddExternalButton;
import com.mathworks.cmlink.util.CMExecutorService;
import com.mathworks.jmi.MLFileIconUtils;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.cmlinkutils.types.Mutable;
import com.mathworks.toolbox.shared.computils.widgets.resources.CompUtilWidgetResources;
import com.mathworks.util.ResolutionUtils;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Collection;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

public class SVNExternalEditorDialog {
    private final JDialog fWindow;
    private final Frame fParent;
    /**
     * Component name given to the window so it can be looked up by name.
     */
    public static final String NAME = "SVN EXTERNAL EDITOR UI";
    /**
     * Registered in start and removed on dispose; it triggers a reload on each property change.
     */
    private final SVNPropertyEditor.Listener fListener;
    /**
     * Content panel whose children are all replaced on each update.
     */
    private final JPanel fRoot;
    private final EventBroadcastingSVNPropertyEditor fEditorModel;
    /**
     * Built once and added again to each new layout.
     */
    private final JComponent fDescriptionPanel;
    private final JComponent fCloseButton;
    private final ApplicationInteractor fApplicationInteractor;
    /**
     * Set when the window is disposed; update checks it so that an update still queued after
     * closing never shows the window again.
     */
    private volatile boolean fDisposed = false;
    private final RemoteInfo fRemoteInfo;

    /**
     * Builds the components but shows nothing; start must be called to register the listener and
     * trigger the first load.
     */
    public SVNExternalEditorDialog(File file, RemoteInfo remoteInfo, EventBroadcastingSVNPropertyEditor editorModel, ApplicationInteractor applicationInteractor) {
        fEditorModel = editorModel;
        fApplicationInteractor = applicationInteractor;
        fRemoteInfo = remoteInfo;
        fListener = new PropertyChangeListener();
        fDescriptionPanel = createDescriptionPane(file);
        fRoot = new MJPanel();
        fCloseButton = createCloseButton();

        // The parent frame must be read before createMainWindow, which uses it as the owner.
        fParent = applicationInteractor.getParentFrame();
        fWindow = createMainWindow();
        fWindow.setLayout(new BorderLayout());
        fWindow.add(fRoot, BorderLayout.CENTER);
    }

    /**
     * Runs on the event thread with the latest property entry and replaces the whole content
     * panel.
     */
    private void update(SVNPropertyEntry property) {
        // A new manager and text buffer are made on every update, so the editor always restarts
        // from the stored value.
        PropertyManager editor = new PropertyManager(property, fEditorModel);
        Mutable<String> mutable = new MutableString();
        // The buffer starts with the stored value; an unset property arrives here as an empty
        // string.
        mutable.set(editor.getEntry().getValue());
        // The add button, the set button and the text widget all share the same buffer.
        layout(new AddExternalButton(fApplicationInteractor, fRemoteInfo, mutable, editor), new SetValueButton(editor, mutable, fApplicationInteractor), new MJScrollPane(
                new StringEditorWidget(mutable).getComponent()));
        // Only the first update shows the window, and later updates only redo the layout of the
        // open dialog.
        if (!fWindow.isVisible() && !fDisposed) {
            // Modal: blocks until the dialog is hidden, then releases it
            fWindow.setVisible(true);
            // The overridden dispose then sets the disposed flag and unregisters the listener.
            fWindow.dispose();
        }
    }

    /**
     * Turns change events from the editor model into a reload; it runs on whichever thread made
     * the change.
     */
    private class PropertyChangeListener implements SVNPropertyEditor.Listener {

        @Override
        public void propertiesChanged() {
            displayProperties();
        }
    }

    /**
     * Reads svn:externals on the calling thread, which is the executor at start and the changing
     * thread afterwards, then hands the result to the event thread.
     */
    private void displayProperties() {
        final SVNPropertyEntry property;
        try {
            String name = "svn:externals";
            Collection<SVNPropertyEntry> properties = fEditorModel.getProperties(name);
            // A missing property is shown as an empty value under the same name, so an unset
            // property opens as an empty editor rather than as an error.
            if (properties.isEmpty()) {
                property = new SVNPropertyEntry(name, "");
            } else {
                // Only the first entry is used.
                property = properties.iterator().next();
            }
            // Swing components must be changed only on the event thread.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    update(property);
                }
            });
        } catch (ConfigurationManagementException e) {
            // Read failures go to the application's exception handler and no update is queued. If
            // this was the first load, the window is never shown.
            fApplicationInteractor.getExceptionHandler().handle(e, "SVN");
        }
    }

    /**
     * Whichever path closes the window, its dispose also marks the dialog as disposed and
     * unregisters the listener.
     */
    private JDialog createMainWindow() {
        JDialog window = new MJDialog(fParent) {
            @Override
            public void dispose() {
                fDisposed = true;
                fEditorModel.removeListener(fListener);
                super.dispose();
            };
        };
        // Because the dialog is modal, the setVisible call in update blocks until the window is
        // hidden.
        window.setModal(true);
        window.setTitle(SVNResources.getString("svnprop.external.ui.frame.title"));
        window.setName(NAME);
        return window;
    }

    /**
     * Close only hides the window; the blocked setVisible call in update then returns and disposes
     * it.
     */
    private JComponent createCloseButton() {
        JButton button = new MJButton(CompUtilWidgetResources.getString("close"));
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fWindow.setVisible(false);
            }
        });
        return button;
    }

    /**
     * Rebuilds the content panel from scratch: the description, the label, then the editor at full
     * width, then a button row with the add button on the left and the set and close buttons on
     * the right.
     */
    private void layout(AddExternalButton addEntryButton, SetValueButton setButton, JComponent editor) {
        fRoot.removeAll();
        final GroupLayout layout = new GroupLayout(fRoot);
        fRoot.setLayout(layout);

        String text = SVNResources.getString("svnprop.ui.external.entries.title") + ":";
        JComponent externalLabel = new MJLabel(text);
        // All rows share one column horizontally, and the unbounded preferred gap pushes the set
        // and close buttons to the right edge.
        layout.setHorizontalGroup(layout.createParallelGroup().addComponent(fDescriptionPanel).addComponent(externalLabel).addComponent(editor)
                .addGroup(layout.createSequentialGroup().addComponent(addEntryButton.getComponent()).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE)
                        .addComponent(setButton.getComponent()).addComponent(fCloseButton)));
        // The description, the label and the buttons keep their preferred heights, so only the
        // editor grows when the window is resized.
        layout.setVerticalGroup(layout.createSequentialGroup().addComponent(fDescriptionPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addComponent(externalLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(editor)
                .addGroup(layout.createParallelGroup().addComponent(addEntryButton.getComponent(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(setButton.getComponent(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(fCloseButton, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)));
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);

        // Needed after the children are replaced so that the new layout takes effect on screen.
        fRoot.revalidate();
        fRoot.updateUI();
        editor.requestFocus();
    }

    /**
     * Header label showing the item's absolute path with its file or folder icon.
     */
    private static JComponent createDescriptionPane(File file) {
        JLabel fileDescription = new MJLabel();
        fileDescription.setText(file.getAbsolutePath());
        fileDescription.setOpaque(false);
        fileDescription.setIcon(MLFileIconUtils.getFileIcon(file, file.isDirectory()));
        return fileDescription;
    }

    /**
     * The listener is added before the first read, so changes made after that read still trigger a
     * reload.
     */
    public void start() {
        fEditorModel.addListener(fListener);
        // The size is scaled for the screen resolution and is 800 by 300 at base scale.
        fWindow.setSize(ResolutionUtils.scaleSize(800), ResolutionUtils.scaleSize(300));
        fWindow.setLocationRelativeTo(fParent);
        // The first read runs off the event thread because it queries the working copy; its result
        // later shows the window.
        CMExecutorService.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                displayProperties();
            }
        });
    }
}

/*
 * Builds the detail panel for one selected property: a header with the property's icon and name
 * above an editor pane for its value, or a centred placeholder message when nothing is selected.
 * Each call to setSelection or setNoSelection clears the root panel and rebuilds its contents and
 * layout from scratch. The view keeps a reference to the latest value editor and disposes the
 * previous one when setSelection replaces it.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.property;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.implementations.svncore.resources.SVNResources;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.RemoteInfo;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.SVNPropertyEditor;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.SVNPropertyEntry;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.SVNPropertyEditorUI;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors.PropertyValueEditorPane;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.list.SVNPropertyIconProvider;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.util.Disposable;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class SelectedPropertyView implements ComponentBuilder {
    /**
     * These names are set on the root panel and the header label, so both can be looked up by
     * component name.
     */
    public static final String NAME = "Selected Property View";
    public static final String HEADER_LABEL_NAME = "Property Header";
    private final RemoteInfo fRemoteInfo;
    private final ApplicationInteractor fApplicationInteractor;

    private final JPanel fRoot;
    private final SVNPropertyEditor fPropertyEditor;
    /**
     * Volatile so that a reference written on one thread is seen by another; it stays null until
     * the first setSelection.
     */
    private volatile Disposable fCurrentEditor = null;

    public SelectedPropertyView(SVNPropertyEditor propertyEditor, RemoteInfo remoteInfo, ApplicationInteractor applicationInteractor) {
        fRoot = new MJPanel();
        fRemoteInfo = remoteInfo;
        fApplicationInteractor = applicationInteractor;
        fRoot.setName(NAME);
        fPropertyEditor = propertyEditor;
        // The view starts in the no-selection state, so getComponent never hands out an empty
        // panel.
        setNoSelection();
    }

    public void setSelection(SVNPropertyEntry entry) {
        fRoot.removeAll();

        // The new pane is built before the old one is disposed, so if this constructor throws, the
        // previous editor is left undisposed.
        PropertyValueEditorPane propertyValueEditorPane = new PropertyValueEditorPane(entry, fRemoteInfo, fPropertyEditor, fApplicationInteractor);
        JComponent headerLabel = createPropertyHeader(entry);
        fRoot.setBackground(SVNPropertyEditorUI.BACKGROUND_COLOR);

        if (fCurrentEditor != null) {
            fCurrentEditor.dispose();
        }
        fCurrentEditor = propertyValueEditorPane;

        // A fresh GroupLayout is made on each call, replacing the BorderLayout from setNoSelection
        // or the previous selection's layout.
        GroupLayout layout = new GroupLayout(fRoot);
        fRoot.setLayout(layout);

        JComponent value = addEdgeGap(propertyValueEditorPane.getComponent());

        layout.setHorizontalGroup(layout.createParallelGroup()
                .addComponent(headerLabel)
                .addComponent(value)
        );

        // From top to bottom: a 5-pixel gap, the header held at its preferred height, another
        // 5-pixel gap, then the value pane taking the remaining height.
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addGap(5)
                .addComponent(headerLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(5)
                .addComponent(value)
        );

        // revalidate lays out the swapped children again, and updateUI reapplies the look and feel
        // to the root.
        fRoot.revalidate();
        fRoot.updateUI();
    }

    /**
     * Wraps the component in a panel whose automatic container gaps add a margin on every side,
     * with the component filling the space inside.
     */
    private static JComponent addEdgeGap(JComponent component) {
        JPanel padding = new MJPanel();
        GroupLayout layout = new GroupLayout(padding);
        padding.setLayout(layout);
        layout.setHorizontalGroup(layout.createSequentialGroup()
                                      .addComponent(component));
        layout.setVerticalGroup(layout.createSequentialGroup()
                                      .addComponent(component));
        layout.setAutoCreateContainerGaps(true);
        padding.setOpaque(true);
        return padding;
    }

    private static JComponent createNoSelectionPanel() {
        JPanel panel = new MJPanel(new BorderLayout());
        JLabel nothingSelectedLabel = new MJLabel(SVNResources.getString("svnprop.ui.noSelection"));
        nothingSelectedLabel.setHorizontalAlignment(SwingConstants.CENTER);
        panel.add(nothingSelectedLabel, BorderLayout.CENTER);
        return panel;
    }

    private static JComponent createPropertyHeader(SVNPropertyEntry entry) {
        JLabel label = new MJLabel();
        label.setIcon(SVNPropertyIconProvider.createIconFor(entry));
        label.setText(entry.getName());
        label.setOpaque(false);
        label.setName(HEADER_LABEL_NAME);
        return label;
    }

    public JComponent getComponent() {
        return fRoot;
    }

    /**
     * Also called by the constructor; it replaces whatever layout setSelection installed with a
     * BorderLayout that holds only the placeholder.
     */
    public void setNoSelection() {
        fRoot.removeAll();
        fRoot.setLayout(new BorderLayout());
        fRoot.add(createNoSelectionPanel(), BorderLayout.CENTER);
        fRoot.revalidate();
        fRoot.updateUI();
    }
}

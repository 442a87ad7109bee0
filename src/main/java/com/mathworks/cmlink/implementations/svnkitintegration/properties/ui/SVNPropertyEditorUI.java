/*
 * Builds and shows the modal property editor window for one working-copy file. A property list
 * view on top and a SelectedPropertyView below share one editor, and a selection listener passes
 * the chosen SVNPropertyEntry from the list to the lower view. The constructor only assembles the
 * dialog. start sizes and shows it, and the Close button hides it again, which returns control to
 * whoever called start. Disposing the window also disposes the list view.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.properties.ui;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.svncore.resources.SVNResources;
import com.mathworks.cmlink.implementations.svncore.ui.SVNExceptionHandlerUtils;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.EventBroadcastingSVNPropertyEditor;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.RemoteInfo;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.SVNPropertyEntry;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.list.SVNPropertyListControlsEnclosure;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.list.SVNPropertyListView;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.property.SelectedPropertyView;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.HierarchicalNodeTreeView;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.shared.computils.widgets.resources.CompUtilWidgetResources;
import com.mathworks.util.ResolutionUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.LayoutStyle;

/**
 * Provides an application window for editing a working copies svn properties
 *
 */
public class SVNPropertyEditorUI {
    /**
     * Dialog whose dispose is overridden so that the list view is released together with the
     * window.
     */
    private final JDialog fWindow;
    private final Frame fParent;
    private final SVNPropertyListView fListView;
    private final SelectedPropertyView fSelectedPropertyView;

    // Constants
    public static final Color BACKGROUND_COLOR = new Color(222, 228, 235);
    /**
     * Name set on the dialog so that other code can find it by component name.
     */
    public static final String NAME = "SVN PROPERTY EDITOR UI";

    public SVNPropertyEditorUI(File file, RemoteInfo remoteInfo, EventBroadcastingSVNPropertyEditor editor, ApplicationInteractor interactor) {
        fParent = interactor.getParentFrame();

        fWindow = new MJDialog(fParent) {
            @Override
            public void dispose() {
                // The field is read when dispose is called, not when the subclass is created, so
                // it sees the later assignment of fListView in this constructor.
                fListView.dispose();
                super.dispose();
            }
        };

        // Modal, so the setVisible(true) call in start blocks the calling thread until the dialog
        // is hidden.
        fWindow.setModal(true);
        fWindow.setTitle(SVNResources.getString("svnprop.ui.frame.title"));

        fWindow.setLayout(new BorderLayout());
        fWindow.setName(NAME);

        // Lower pane, driven by PropertySelectionListener as the list selection changes.
        fSelectedPropertyView = new SelectedPropertyView(editor, remoteInfo, interactor);

        JPanel contents = new MJPanel();
        // The list view is given the panel it sits in. Exceptions from list operations reach the
        // interactor's handler through an adapter.
        fListView = SVNPropertyListView.createInstance(editor, SVNExceptionHandlerUtils.adapt(interactor.getExceptionHandler()), contents);
        fListView.addListener(new PropertySelectionListener());

        GroupLayout layout = new GroupLayout(contents);
        contents.setLayout(layout);

        JSplitPane split = new MJSplitPane(JSplitPane.VERTICAL_SPLIT,
                new SVNPropertyListControlsEnclosure(fListView, editor, SVNExceptionHandlerUtils.adapt(interactor.getExceptionHandler())).getComponent(),
                fSelectedPropertyView.getComponent());
        split.setDividerLocation(0.5);

        JComponent button = createCloseButton();

        // Horizontally the split fills the width, and an expandable gap pushes the button to the
        // right edge.
        layout.setHorizontalGroup(layout.createParallelGroup()
                .addComponent(split)
                .addGroup(layout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(button)));

        // Vertically the split takes all spare height, while the button keeps its preferred height
        // below it.
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(split)
                .addComponent(button, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE));

        fWindow.add(contents, BorderLayout.CENTER);
    }

    private JComponent createCloseButton() {
        JButton button = new MJButton(CompUtilWidgetResources.getString("close"));
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Only hides the window, which for a modal dialog returns control from start.
                fWindow.setVisible(false);
            }
        });
        return button;
    }

    public void start() {
        // 800 by 500 logical pixels, scaled by ResolutionUtils for the display, and centred on the
        // parent frame.
        fWindow.setSize(ResolutionUtils.scaleSize(800), ResolutionUtils.scaleSize(500));
        fWindow.setLocationRelativeTo(fParent);
        fWindow.setVisible(true);
    }

    private class PropertySelectionListener implements HierarchicalNodeTreeView.SelectionListener<ConfigurationManagementException> {
        /**
         * Shows the first node whose contents pass the SVNPropertyEntry class test. An empty
         * selection, or one with no such node, clears the lower view.
         */
        public void nodeSelected(Iterable<HierarchicalNode<?, ConfigurationManagementException>> nodes) {
            if (!nodes.iterator().hasNext()) {
                fSelectedPropertyView.setNoSelection();
                return;
            }

            for (HierarchicalNode<?, ConfigurationManagementException> node : nodes) {
                Unique contents = node.getContents();
                // isAssignableFrom is called on the contents' class, so the test passes when that
                // class is SVNPropertyEntry itself or a supertype of it. Only the first passing
                // node is shown, and the rest are ignored.
                if (contents.getClass().isAssignableFrom(SVNPropertyEntry.class)) {
                    SVNPropertyEntry entry = (SVNPropertyEntry) contents;
                    fSelectedPropertyView.setSelection(entry);
                    return;
                }
            }
            fSelectedPropertyView.setNoSelection();
        }
    }
}

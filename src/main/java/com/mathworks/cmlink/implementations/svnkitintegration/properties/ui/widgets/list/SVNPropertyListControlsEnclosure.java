/*
 * Wraps the property list in a panel with square add and remove buttons below it. Each button
 * builds its own menu action from the same editor and exception handler. When clicked, a button
 * reads the list's current selection and hands any ConfigurationManagementException to the
 * handler. The remove button is enabled only while something is selected, kept in step by a
 * selection listener on the list.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.list;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.svncore.resources.SVNIcons;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.SVNPropertyEditor;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.list.menu.CreatePropertyMenu;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.list.menu.DeletePropertyMenu;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.HierarchicalNodeTreeView;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class SVNPropertyListControlsEnclosure implements ComponentBuilder {
    /**
     * Set as the buttons' component names, so they can be found by name within the panel.
     */
    public static final String REMOVE_BUTTON_NAME = "RemovePropertyButton";
    public static final String ADD_BUTTON_NAME = "AddPropertyButton";
    /**
     * Single panel, built once in the constructor and returned by getComponent, with the list in
     * the centre and the buttons in the south.
     */
    private final MJPanel fRoot = new MJPanel(new BorderLayout());

    public SVNPropertyListControlsEnclosure(final SVNPropertyListView list,
                                            final SVNPropertyEditor editor,
                                            final ExceptionHandler exceptionHandler) {
        fRoot.add(list.getComponent(), BorderLayout.CENTER);
        final JPanel controlsRoot = new MJPanel(new FlowLayout(FlowLayout.LEFT));
        final JComponent addButton = createAddWidget(editor, list, exceptionHandler);
        final JComponent removeButton = createRemoveWidget(editor, list, exceptionHandler);
        // Both buttons are already square from makeSquare; copying the add button's size makes the
        // remove button match it even if their icons differ in height.
        final Dimension preferredSize = addButton.getPreferredSize();
        removeButton.setPreferredSize(preferredSize);
        controlsRoot.add(addButton);
        controlsRoot.add(removeButton);
        fRoot.add(controlsRoot, BorderLayout.SOUTH);
    }

    private static JComponent createRemoveWidget(final SVNPropertyEditor editor,
                                                 final SVNPropertyListView propertyListView,
                                                 final ExceptionHandler exceptionHandler) {
        final JButton removeButton = new MJButton();
        removeButton.setName(REMOVE_BUTTON_NAME);
        removeButton.setIcon(SVNIcons.getRemovePropertyIcon());
        final DeletePropertyMenu deletePropertyMenu = new DeletePropertyMenu(editor, exceptionHandler);
        // The tooltip reuses the menu action's name, so the button and the context-menu entry read
        // alike.
        removeButton.setToolTipText(deletePropertyMenu.getName());
        removeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // The selection is read at click time, not captured earlier, so the action sees
                // whatever node is selected now.
                final Collection<HierarchicalNode<?, ConfigurationManagementException>> selectedNodes = propertyListView.getSelectedNodes();
                try {
                    deletePropertyMenu.performAction(selectedNodes);
                } catch (ConfigurationManagementException cme) {
                    exceptionHandler.handle(cme);
                }
            }
        });
        // One routine serves both the selection listener and the initial call below, so the start
        // state and later updates follow the same rule.
        final Runnable refreshRemoveButtonState = new Runnable() {
            @Override
            public void run() {
                removeButton.setEnabled(!propertyListView.getSelectedNodes().isEmpty());
            }
        };
        propertyListView.addListener(new HierarchicalNodeTreeView.SelectionListener<ConfigurationManagementException>() {
            @Override
            public void nodeSelected(final Iterable<HierarchicalNode<?, ConfigurationManagementException>> selectedObject) {
                refreshRemoveButtonState.run();
            }
        });
        // Sets the initial state at once, since no selection event has arrived yet and a new
        // JButton starts enabled.
        refreshRemoveButtonState.run();
        makeSquare(removeButton);
        return removeButton;
    }

    private static JComponent createAddWidget(final SVNPropertyEditor editor,
                                              final SVNPropertyListView propertyListView,
                                              final ExceptionHandler exceptionHandler) {
        final JButton addButton = new MJButton();
        addButton.setName(ADD_BUTTON_NAME);
        addButton.setIcon(SVNIcons.getAddPropertyIcon());
        final CreatePropertyMenu createPropertyMenu = new CreatePropertyMenu(editor,
                                                                             exceptionHandler,
                                                                             addButton);
        addButton.setToolTipText(createPropertyMenu.getName());
        addButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                final Collection<HierarchicalNode<?, ConfigurationManagementException>> selectedNodes = propertyListView.getSelectedNodes();
                try {
                    createPropertyMenu.performAction(selectedNodes);
                } catch (ConfigurationManagementException cme) {
                    exceptionHandler.handle(cme);
                }
            }
        });
        // The add button is never disabled here; only the remove button tracks the selection.
        makeSquare(addButton);
        return addButton;
    }

    private static void makeSquare(final JComponent button) {
        // Width is set to the preferred height, so a 24-pixel-tall button becomes 24 by 24.
        final int size = button.getPreferredSize().height;
        button.setPreferredSize(new Dimension(size, size));
    }

    @Override
    public JComponent getComponent() {
        return fRoot;
    }
}

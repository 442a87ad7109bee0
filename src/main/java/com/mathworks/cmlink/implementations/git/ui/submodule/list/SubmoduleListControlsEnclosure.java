/*
 * Builds the panel that shows the submodule list with Add and Remove buttons beside it. The
 * constructor creates both buttons and wires each one to a menu action that receives the list's
 * current selection. It then lays the buttons out with the list, using a GroupLayout on the single
 * panel that getComponent returns. Errors from either action go to the shared ExceptionHandler
 * rather than escaping the listener. A selection listener on the list keeps the Remove button's
 * enabled state in step with the selection.
 */
package com.mathworks.cmlink.implementations.git.ui.submodule.list;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.cmlink.implementations.git.submodule.SubmoduleManager;
import com.mathworks.cmlink.implementations.git.ui.submodule.list.menu.AddSubmoduleMenu;
import com.mathworks.cmlink.implementations.git.ui.submodule.list.menu.DeleteSubmoduleMenu;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.HierarchicalNodeTreeView;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Group;
import javax.swing.GroupLayout.ParallelGroup;
import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * This class implements ComponentBuilder by handing out fRoot. Everything else built in the
 * constructor is reached only through that panel and through the listeners attached to the list.
 */
public class SubmoduleListControlsEnclosure implements ComponentBuilder
{
    private final MJPanel fRoot = new MJPanel();

    /**
     * These are the public names given to the buttons with setName, so other code can look the
     * buttons up by these exact strings. Renaming them breaks such lookups.
     */
    public static final String REMOVE_BUTTON_NAME = "RemoveSubmoduleButton";
    public static final String ADD_BUTTON_NAME    = "AddSubmoduleButton";

    public SubmoduleListControlsEnclosure(SubmoduleListWidget listWidget,
                                          SubmoduleManager submoduleManager,
                                          ExceptionHandler exceptionHandler,
                                          ApplicationInteractor applicationInteractor)
    {
        MJLabel label = new MJLabel(GitResources.getString("ui.submodules.list.title"));
        JComponent addWidget = createAddWidget(submoduleManager, listWidget, exceptionHandler, applicationInteractor);
        JComponent removeWidget = createRemoveWidget(submoduleManager, listWidget, exceptionHandler);

        // listWidget is both the source of the selection for the buttons and the component placed
        // in the layout, so the buttons act on the rows the user sees selected.
        layout(label, addWidget, removeWidget, listWidget.getComponent());
    }

    /**
     * Places the list on the left with a column of the two buttons to its right. Horizontally this
     * is a sequence of list then button column. Vertically the list runs in parallel with the two
     * buttons stacked at their preferred heights, so the buttons keep their size while the list
     * stretches. setAutoCreateGaps supplies the spacing between components.
     */
    private void layout(Component label, Component addWidget, Component removeWidget, Component propertyListWidget)
    {
        GroupLayout layout = new GroupLayout(fRoot);
        fRoot.setLayout(layout);

        // Both buttons are pinned to the wider one's preferred width so the column lines up. For
        // example, preferred widths of 70 and 90 give both buttons a fixed width of 90.
        int width = Math.max(removeWidget.getPreferredSize().width, addWidget.getPreferredSize().width);

        Group verticalLabelAndListGroup = layout.createSequentialGroup();

        // Minimum, preferred and maximum are all set to width, so neither button shrinks or grows
        // horizontally when the panel is resized.
        ParallelGroup horizontal = layout.createParallelGroup().
                                           addComponent(addWidget, width, width, width).
                                           addComponent(removeWidget, width, width, width);

        layout.setHorizontalGroup(layout.createSequentialGroup().
                                         addComponent(propertyListWidget).
                                         addGroup(horizontal));

        ParallelGroup vertical = layout.createParallelGroup().
                                         addComponent(propertyListWidget).
                                         addGroup(verticalLabelAndListGroup.
                                                          addGroup(layout.createSequentialGroup().
                                                                           addComponent(addWidget, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE).
                                                                           addComponent(removeWidget, GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE,  GroupLayout.PREFERRED_SIZE)));

        layout.setVerticalGroup(vertical);
        layout.setAutoCreateGaps(true);
    }

    /**
     * Builds the Remove button. A click passes the list's selected nodes to a DeleteSubmoduleMenu.
     * The button is enabled only while at least one node is selected.
     */
    private static JComponent createRemoveWidget(final SubmoduleManager submoduleManager, final HierarchicalNodeTreeView<ConfigurationManagementException> propertyListView, final ExceptionHandler exceptionHandler)
    {
        final JButton removeButton = new MJButton();
        removeButton.setName(REMOVE_BUTTON_NAME);
        removeButton.setText(GitResources.getString("ui.submodules.delete"));
        removeButton.setToolTipText(GitResources.getString("ui.submodules.delete.tooltip"));

        final DeleteSubmoduleMenu deletePropertyMenu = new DeleteSubmoduleMenu(submoduleManager, exceptionHandler, removeButton);
        removeButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The selection is read at click time rather than when the button is built, so the
                // action always gets the current selection.
                Collection<HierarchicalNode<?,ConfigurationManagementException>> nodes = propertyListView.getSelectedNodes();
                try
                {
                    deletePropertyMenu.performAction(nodes);
                }
                catch(ConfigurationManagementException e1)
                {
                    exceptionHandler.handle(e1);
                }
            }
        });

        // The selection listener and the initial call below share this Runnable, so both apply the
        // same rule for enabling the button.
        final Runnable refreshRemoveButtonState = new Runnable()
        {
            @Override
            public void run()
            {
                removeButton.setEnabled(!propertyListView.getSelectedNodes().isEmpty());
            }
        };

        propertyListView.addListener(new HierarchicalNodeTreeView.SelectionListener<ConfigurationManagementException>()
        {
            @Override
            public void nodeSelected(Iterable<HierarchicalNode<?, ConfigurationManagementException>> unused)
            {
                refreshRemoveButtonState.run();
            }
        });

        // Sets the starting state before any selection event arrives. Without this call, the
        // button would start enabled while nothing is selected.
        refreshRemoveButtonState.run();

        return removeButton;
    }

    /**
     * Builds the Add button in the same way as Remove, except that its enabled state is never
     * changed here. The current selection, which may be empty, is still passed to
     * AddSubmoduleMenu.
     */
    private static JComponent createAddWidget(final SubmoduleManager submoduleManager, final HierarchicalNodeTreeView<ConfigurationManagementException> propertyListView, final ExceptionHandler exceptionHandler, final ApplicationInteractor applicationInteractor)
    {
        final JButton addButton = new MJButton();
        addButton.setName(ADD_BUTTON_NAME);
        addButton.setText(GitResources.getString("ui.submodules.add"));
        addButton.setToolTipText(GitResources.getString("ui.submodules.add.tooltip"));

        final AddSubmoduleMenu createPropertyMenu = new AddSubmoduleMenu(submoduleManager, exceptionHandler, addButton, applicationInteractor);
        addButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                Collection<HierarchicalNode<?,ConfigurationManagementException>> nodes = propertyListView.getSelectedNodes();
                try
                {
                    createPropertyMenu.performAction(nodes);
                }
                catch(ConfigurationManagementException e1)
                {
                    exceptionHandler.handle(e1);
                }
            }
        });

        return addButton;
    }

    private static void makeSquare(JComponent component)
    {
        int size = component.getPreferredSize().height;
        component.setPreferredSize(new Dimension(size, size));
    }

    @Override
    public JComponent getComponent()
    {
        return fRoot;
    }
}

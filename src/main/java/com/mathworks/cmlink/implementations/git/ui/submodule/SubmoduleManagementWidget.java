/*
 * Assembles the submodule management panel: the submodule list, wrapped in a controls enclosure,
 * fills the centre, and a view of the selected submodule sits below it. Selecting nodes in the
 * list drives that bottom view through SubmoduleSelectionListener. A manager listener refreshes
 * the list whenever submodules change and sends failures to the action set's exception handler.
 * Instances come only from newInstance, which builds the widget and then registers the manager
 * listener; dispose removes it again.
 */
package com.mathworks.cmlink.implementations.git.ui.submodule;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.git.customizations.GitActionSet;
import com.mathworks.cmlink.implementations.git.submodule.EventBroadcastingSubmoduleManager;
import com.mathworks.cmlink.implementations.git.submodule.Submodule;
import com.mathworks.cmlink.implementations.git.submodule.SubmoduleManager;
import com.mathworks.cmlink.implementations.git.ui.submodule.list.SubmoduleListControlsEnclosure;
import com.mathworks.cmlink.implementations.git.ui.submodule.list.SubmoduleListWidget;
import com.mathworks.cmlink.implementations.git.ui.submodule.selected.SelectedSubmoduleView;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.HierarchicalNodeTreeView;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class SubmoduleManagementWidget implements DisposableComponent
{
    private final JPanel fRoot;
    private final SelectedSubmoduleView fSelectedSubmoduleView;
    private final EventBroadcastingSubmoduleManager fSubmoduleManager;
    private final EventBroadcastingSubmoduleManager.Listener fListener;

    private SubmoduleManagementWidget(final EventBroadcastingSubmoduleManager submoduleManager,
                                      final GitActionSet actionSet)
    {
        fSubmoduleManager = submoduleManager;

        fRoot = new MJPanel(new BorderLayout());

        fSelectedSubmoduleView = new SelectedSubmoduleView(submoduleManager, actionSet);

        final SubmoduleListWidget subListWidget =
                SubmoduleListWidget.newInstance(submoduleManager, actionSet, fRoot);
        final SubmoduleSelectionListener selectionListener =
                new SubmoduleSelectionListener();
        subListWidget.addListener(selectionListener);
        fRoot.add(generateListView(subListWidget, submoduleManager, actionSet), BorderLayout.CENTER);
        fRoot.add(fSelectedSubmoduleView.getComponent(), BorderLayout.SOUTH);
        
        // The listener is created here but registered later by newInstance, so the manager never
        // calls back into a widget whose constructor has not finished.
        fListener = new EventBroadcastingSubmoduleManager.Listener()
        {
            @Override
            public void submodulesChanged()
            {
                try
                {
                    subListWidget.updateList();
                }
                catch (ConfigurationManagementException e)
                {
                    // Update failures go to the handler instead of escaping into the manager's
                    // event broadcast.
                    actionSet.provideExceptionHandler().handle(e);
                }
            }
        };
    }

    public static DisposableComponent newInstance(EventBroadcastingSubmoduleManager submoduleManager,
                                                  GitActionSet actionSet)
    {
        final SubmoduleManagementWidget widget = new SubmoduleManagementWidget(submoduleManager, actionSet);
        widget.startListener();
        return widget;
    }

    private void startListener()
    {
        fSubmoduleManager.add(fListener);
    }

    @Override
    public void dispose()
    {
        // After this the list no longer refreshes when submodules change.
        fSubmoduleManager.remove(fListener);
    }

    /**
     * Maps a tree selection onto the bottom view. An empty selection clears it. Otherwise the
     * first selected node whose contents are a Submodule or a subtype is shown, and if no node
     * qualifies the view is cleared. With nodes [root, A, B] selected, A is shown and B is
     * ignored.
     */
    private class SubmoduleSelectionListener implements HierarchicalNodeTreeView.SelectionListener<ConfigurationManagementException>
    {
        @Override
        public void nodeSelected(Iterable<HierarchicalNode<?,ConfigurationManagementException>> nodes)
        {
            if (!nodes.iterator().hasNext())
            {
                fSelectedSubmoduleView.setNoSelection();
                return;
            }

            for (HierarchicalNode<?, ConfigurationManagementException> projectNode : nodes)
            {
                final Unique selectedValue = projectNode.getContents();
                if (Submodule.class.isAssignableFrom(selectedValue.getClass()))
                {
                    Submodule selectedSubmodule = (Submodule)selectedValue;
                    fSelectedSubmoduleView.setSelection(selectedSubmodule);
                    return;
                }
            }

            fSelectedSubmoduleView.setNoSelection();
        }
    }

    /**
     * Wraps the list in an enclosure that adds controls built from the manager, the exception
     * handler and the application interactor, and returns only the enclosure's component.
     */
    private static Component generateListView(SubmoduleListWidget treeView, SubmoduleManager submoduleManager,
                                              GitActionSet actionSet)
    {
        return new SubmoduleListControlsEnclosure(treeView, submoduleManager,
                                                  actionSet.provideExceptionHandler(),
                                                  actionSet.getApplicationInteractor()).getComponent();
    }

    @Override
    public JComponent getComponent()
    {
        return fRoot;
    }
}

/*
 * Builds the modal submodule manager window: a management widget fills the centre, and a bottom
 * strip joins a close button with a progress overview fed by the submodule manager's progress
 * controller. Helper objects that need releasing are collected in fOnDispose. dispose releases the
 * window first and then each collected object in the order it was added. The close button only
 * hides the window, so those objects stay live until dispose is called.
 */
package com.mathworks.cmlink.implementations.git.ui.submodule;

import com.mathworks.cmlink.implementations.git.customizations.GitActionSet;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.cmlink.implementations.git.submodule.EventBroadcastingSubmoduleManager;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.progress.widgets.ProgressOverviewPanel;
import com.mathworks.toolbox.shared.computils.progress.widgets.TaskProgressDialogProvider;
import com.mathworks.toolbox.shared.computils.widgets.ButtonLayouts;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.util.Disposable;
import com.mathworks.util.ResolutionUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

public class SubmoduleDialog extends MJDialog
{
    /**
     * Scaled for screen resolution so the window keeps its proportions on high-density displays.
     */
    private static final int WIDTH = ResolutionUtils.scaleSize(640);
    private static final int HEIGHT = ResolutionUtils.scaleSize(450);
    /**
     * Holds the management widget and then the task progress dialog provider, added in that order
     * during construction.
     */
    private final Collection<Disposable> fOnDispose = new ArrayList<Disposable>();

    private static final String NAME = "GIT SUBMODULE MANAGER WINDOW";

    public SubmoduleDialog(GitActionSet actionSet, EventBroadcastingSubmoduleManager submoduleManager)
    {
        super(actionSet.getParentFrame());
        Component buttonPanel = createButtonPanel();
        ProgressOverviewPanel progressBarPanel = ProgressOverviewPanel.newInstance(submoduleManager.getProgressController());

        setName(NAME);
        setSize(WIDTH, HEIGHT);
        setTitle(GitResources.getString("ui.submodules.title"));
        setModal(true);

        setLayout(new BorderLayout());

        DisposableComponent managementWidget =
                SubmoduleManagementWidget.newInstance(submoduleManager, actionSet);
        fOnDispose.add(managementWidget);
        add(addMargin(managementWidget.getComponent()), BorderLayout.CENTER);

        Component bottomPanel = ProgressOverviewPanel.createBottomPanelForDialog(buttonPanel, progressBarPanel);
        add(bottomPanel, BorderLayout.SOUTH);

        // Runs after setSize so that centring over the parent uses the final scaled size.
        setLocationRelativeTo(getParent());

        // The provider is anchored to the bottom panel and shares the progress controller with the
        // overview panel; it is added here so that dispose releases it.
        fOnDispose.add(TaskProgressDialogProvider.newInstance(submoduleManager.getProgressController(), bottomPanel));
    }

    /**
     * Wraps child in a panel whose GroupLayout container gaps give it a default margin on all
     * sides, with a one-pixel gray line drawn along the top edge only.
     */
    private static Component addMargin(Component child)
    {
        final JPanel root = new MJPanel();
        final GroupLayout layout = new GroupLayout(root);
        root.setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setHorizontalGroup(layout.createSequentialGroup()
                        .addComponent(child)
        );
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(child)
        );
        
        root.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.GRAY));
        return root;
    }

    private Component createButtonPanel()
    {
        return ButtonLayouts.createPanelForDialogBottom(new JButton[]{createCloseButton()});
    }

    private JButton createCloseButton()
    {
        JButton closeBtn = new MJButton(GitResources.getString("ui.button.close"));
        closeBtn.setName("closeDialog");
        closeBtn.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Hides without disposing, so the widget's manager listener stays registered and
                // the dialog can be shown again.
                SubmoduleDialog.this.hide();
            }
        });

        return closeBtn;
    }
    
    @Override
    public void dispose()
    {
        super.dispose();

        // Runs in insertion order: the widget first removes its listener from the submodule
        // manager, then the progress dialog provider is released.
        for (Disposable disposable : fOnDispose)
        {
            disposable.dispose();
        }
    }
}

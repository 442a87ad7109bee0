/*
 * Builds a modal dialog for browsing the locks held by an SVNKitLockManager. It shows a
 * description, a lock tree above a view of the selected lock, and a row with refresh,
 * group-by-user and close controls. show() updates the manager on the calling thread, then builds
 * and shows the dialog on the event thread. Refresh runs the manager's update on the
 * CMExecutorService executor while the button is disabled, and the button sits inside a
 * ProgressOverlayingPanel tied to the manager's progress controller. Disposables gathered while
 * building the controls are released in dispose after the window itself.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.locks;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.svncore.resources.SVNResources;
import com.mathworks.cmlink.implementations.svncore.ui.SVNViewContext;
import com.mathworks.cmlink.implementations.svnkitintegration.locks.model.SVNKitLockManager;
import com.mathworks.cmlink.implementations.svnkitintegration.locks.tree.SVNLockTree;
import com.mathworks.cmlink.implementations.svnkitintegration.locks.tree.SelectedLockView;
import com.mathworks.cmlink.util.CMExecutorService;
import com.mathworks.cmlink.util.ui.dialog.CMLinkDialog;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.shared.computils.widgets.resources.CompUtilWidgetResources;
import com.mathworks.util.Disposable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

public class SVNLockDialog extends CMLinkDialog
{
    private final SVNKitLockManager fLockManager;
    public static final String NAME = "SVN LOCK DIALOG";
    public static final String REFRESH_NAME = "refresh";

    private final SVNLockTree fLockTree;
    /**
     * Gathers objects that must be released when the dialog closes. createRefreshControl adds the
     * progress overlay here so its controller listener is removed in dispose.
     */
    private final Collection<Disposable> fOnClose = new ArrayList<Disposable>();
    private final SVNViewContext fViewContext;
    private final ApplicationInteractor fApplicationInteractor;

    /**
     * fLockManager and fLockTree are set before the panels are built, because the info panel, the
     * refresh control and the checkbox listener all read them.
     */
    private SVNLockDialog(final SVNKitLockManager lockManager,
                          final ApplicationInteractor applicationInteractor)
            throws ConfigurationManagementException
    {
        super(applicationInteractor, SVNResources.getString("locks.dialog.title"));
        setName(NAME);
        fApplicationInteractor = applicationInteractor;

        fLockManager = lockManager;
        setModal(true);
        setLayout(new BorderLayout());

        // Used both by the lock tree and to report errors from the group-by-user checkbox.
        fViewContext = new SVNViewContext(applicationInteractor, this);
        fLockTree = SVNLockTree.newInstance(lockManager, fViewContext);
        SelectedLockView selectedLockView = SelectedLockView.newInstance(fLockTree);

        final JSplitPane content = new MJSplitPane(JSplitPane.VERTICAL_SPLIT,
                                                   fLockTree.getComponent(),
                                                   selectedLockView.getComponent());

        // Asks for three quarters of the split height to go to the lock tree.
        content.setDividerLocation(0.75);

        final Component panel = createButtonPanel();

        Component infoPanel = createInfoPanel();
        JComponent root = new MJPanel();

        GroupLayout layout = new GroupLayout(root);
        root.setLayout(layout);
        layout.setAutoCreateContainerGaps(true);
        layout.setAutoCreateGaps(true);

        // All three rows share the dialog width. The info panel has a minimum width of zero, so it
        // can shrink and wrap instead of forcing the dialog wider.
        layout.setHorizontalGroup(layout.createParallelGroup()
                                         .addComponent(infoPanel, 0, GroupLayout.PREFERRED_SIZE, Integer.MAX_VALUE)
                                         .addComponent(content)
                                         .addComponent(panel));

        // The info and button rows are fixed at their preferred heights, so any extra height goes
        // to the split pane.
        layout.setVerticalGroup(layout.createSequentialGroup()
                                       .addComponent(infoPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                       .addComponent(content)
                                       .addComponent(panel, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE));

        add(root, BorderLayout.CENTER);
        setSize(new Dimension(800, 600));
    }

    /**
     * Closes the window first, then releases each registered disposable. This drops the progress
     * listener so the controller no longer refers to this dialog's components.
     */
    public void dispose()
    {
        super.dispose();

        for(Disposable disposable : fOnClose)
        {
            disposable.dispose();
        }
    }

    private Component createInfoPanel()
    {
        // The description text is filled in with the manager's repository location.
        final JTextArea textArea = new MJTextArea(SVNResources.getString("locks.dialog.description", fLockManager.getRespositoryLocation()));
        textArea.setEditable(false);
        // Read-only, transparent and word-wrapped, so the text reads like a wrapped label rather
        // than an input field.
        textArea.setOpaque(false);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        return textArea;
    }

    private Component createButtonPanel()
    {
        JComponent root = new MJPanel();
        GroupLayout layout = new GroupLayout(root);
        root.setLayout(layout);
        layout.setAutoCreateGaps(true);

        JComponent refresh = createRefreshControl();
        JComponent close = createCloseButton();
        JComponent checkbox = createGroupByOwnerControl();

        // The unrelated gap can grow up to Integer.MAX_VALUE, which keeps refresh and the checkbox
        // on the left and pushes close to the right edge.
        layout.setHorizontalGroup(layout.createSequentialGroup()
                                         .addComponent(refresh, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                         .addComponent(checkbox, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                         .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED, GroupLayout.DEFAULT_SIZE, Integer.MAX_VALUE)
                                         .addComponent(close, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE));
        
        layout.setVerticalGroup(layout.createParallelGroup()
                                         .addComponent(refresh)
                                         .addComponent(checkbox)
                                         .addComponent(close));

        return root;
    }

    private JComponent createRefreshControl()
    {
        final JComponent component = createRefreshButton();
        // While the manager's progress controller reports a running task, a progress overview
        // replaces the refresh button in this slot.
        DisposableComponent refreshControl = ProgressOverlayingPanel.newInstance(component, fLockManager.getProgressController());
        fOnClose.add(refreshControl);
        return refreshControl.getComponent();
    }

    private JComponent createCloseButton()
    {
        final JButton closeButton = new MJButton(CompUtilWidgetResources.getString("close"));
        closeButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                // Calls this dialog's dispose, so closing also releases the refresh control's
                // listener.
                dispose();
            }
        });
        return closeButton;
    }

    private JComponent createGroupByOwnerControl()
    {
        // The checkbox starts from the manager's current grouping setting.
        final JCheckBox checkBox = new MJCheckBox(SVNResources.getString("locks.groupByUser"), fLockManager.getGroupByUser());
        checkBox.setName("groupByUser");
        checkBox.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent actionEvent)
            {
                try
                {
                    // The selected state is read from the button model after the click, so it
                    // holds the new value.
                    fLockManager.setGroupByUser(checkBox.getModel().isSelected());
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Expanding is posted as a separate event-thread task and runs only if
                            // setGroupByUser did not throw.
                            fLockTree.expandAll();
                        }
                    });
                }
                catch(ConfigurationManagementException e)
                {
                    // On failure the tree is not expanded, and the error is passed to the view
                    // context.
                    fViewContext.handle(e);
                }
            }
        });

        return checkBox;
    }

    private JComponent createRefreshButton()
    {
        final JButton refreshButton = new MJButton(SVNResources.getString("ui.button.refresh"));
        refreshButton.setName(REFRESH_NAME);
        refreshButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent actionEvent)
            {
                // Disabled for the whole background update, so one click cannot start a second
                // update while another is still running.
                refreshButton.setEnabled(false);
                // The update runs on the shared executor instead of the event thread, so the
                // dialog keeps painting and the progress overlay can show.
                CMExecutorService.getExecutor().execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            fLockManager.update();
                        }
                        catch(ConfigurationManagementException e)
                        {
                            // Failures are reported under the "SVN" tag, and the finally block
                            // still runs.
                            fApplicationInteractor.getExceptionHandler().handle(e, "SVN");
                        }
                        finally
                        {
                            // Re-enabling runs in finally, so the button comes back even after a
                            // failed update. It is posted to the event thread because the work
                            // above runs on an executor thread.
                            SwingUtilities.invokeLater(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    refreshButton.setEnabled(true);
                                }
                            });
                        }
                    }
                });
            }
        });
        
        return refreshButton;
    }

    public static void show(final SVNKitLockManager lockManager, final ApplicationInteractor applicationInteractor)
                throws ConfigurationManagementException
    {
        // Runs on the caller's thread before any UI exists. A failed update is thrown to the
        // caller and no dialog appears.
        lockManager.update();
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // The dialog is modal, so setVisible does not return until the dialog is
                    // hidden.
                    SVNLockDialog svnLockDialog = new SVNLockDialog(lockManager, applicationInteractor);
                    svnLockDialog.setVisible(true);
                }
                catch(ConfigurationManagementException e)
                {
                    // Exceptions cannot leave the Runnable, so a construction failure is reported
                    // through the interactor's handler instead.
                    applicationInteractor.getExceptionHandler().handle(e, "SVN");
                }
            }
        });
    }
}

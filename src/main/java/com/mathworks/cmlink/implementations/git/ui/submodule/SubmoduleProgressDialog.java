/*
 * Shows a modal dialog with a progress panel for each task the controller reports as started, and
 * closes it when the task is cancelled or finished. Each UI change is posted to the Swing event
 * thread with invokeLater. The dialog and panel are kept in volatile fields so the callbacks can
 * read them. Closing the window by hand cancels the task.
 */
package com.mathworks.cmlink.implementations.git.ui.submodule;

import com.mathworks.mwswing.MJDialog;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.shared.computils.progress.ProgressTask;
import com.mathworks.toolbox.shared.computils.progress.ProgressTaskListener;
import com.mathworks.toolbox.shared.computils.progress.widgets.ProgressTaskPanel;
import com.mathworks.util.Disposable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class SubmoduleProgressDialog implements Disposable
{
    private volatile JDialog fDialog;
    private volatile ProgressTaskPanel fTaskPanel;
    private final Component fParent;

    public SubmoduleProgressDialog(ProgressController ctrl, Component parent)
    {
        fParent = parent;
        ctrl.addListener(new ProgressTaskListener()
        {
            public void taskStarted(final ProgressTask task)
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        final ProgressTaskPanel panel = new ProgressTaskPanel(task, true);
                        // Stored before the dialog opens so stateChanged can refresh this panel;
                        // updates reported before this runnable runs find no panel and are
                        // dropped.
                        fTaskPanel = panel;
                        final MJDialog dialog = new MJDialog(JOptionPane.getFrameForComponent(fParent));
                        dialog.add(panel.getComponent(), BorderLayout.CENTER);
                        dialog.pack();
                        dialog.addWindowListener(new WindowAdapter()
                        {
                            @Override
                            public void windowClosing(WindowEvent e)
                            {
                                // Cleared before cancelling, so a taskCancelled callback triggered
                                // by the cancel finds no dialog to close a second time.
                                fDialog = null;
                                task.cancel();
                            }
                        });
                        dialog.setModal(true);
                        // Assigned before setVisible because showing a modal dialog blocks this
                        // runnable until the dialog closes; the close runnable, which the modal
                        // event loop runs, needs this reference.
                        fDialog = dialog;
                        dialog.setVisible(true);
                    }
                });
            }

            public void taskCancelled(ProgressTask task)
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        // Reads the field once into a local, so a concurrent reset cannot make it
                        // null between the check and the calls.
                        JDialog dialog = fDialog;
                        if (dialog != null)
                        {
                            dialog.setVisible(false);
                            dialog.dispose();
                        }
                    }
                });
            }

            public void stateChanged(ProgressTask task)
            {
                final ProgressTaskPanel taskPanel = fTaskPanel;
                if (taskPanel != null)
                {
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            taskPanel.update();
                        }
                    });
                }
            }

            public void taskFinished(ProgressTask task)
            {
                // A finished task closes its dialog the same way as a cancelled one.
                taskCancelled(task);
            }
        });
    }

    public void dispose()
    {
    }
}

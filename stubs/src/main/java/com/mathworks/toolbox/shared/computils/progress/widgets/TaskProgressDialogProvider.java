// Stand-in for MathWorks' computils library (com.mathworks.toolbox.shared.computils), not the real library.
// While a foreground (not background) task of the controller runs, shows it in a dialog over the parent.
package com.mathworks.toolbox.shared.computils.progress.widgets;

import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.shared.computils.progress.ProgressTask;
import com.mathworks.toolbox.shared.computils.progress.ProgressTaskListener;
import com.mathworks.util.Disposable;

import java.awt.Component;
import java.awt.Window;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public final class TaskProgressDialogProvider implements Disposable {
    private final ProgressController fController;
    private final Component fParent;
    private final Map<ProgressTask, JDialog> fDialogs = new HashMap<ProgressTask, JDialog>();
    private final Map<ProgressTask, ProgressTaskPanel> fPanels = new HashMap<ProgressTask, ProgressTaskPanel>();
    private final ProgressTaskListener fListener = new ProgressTaskListener() {
        @Override
        public void taskStarted(final ProgressTask task) {
            if (!task.getDefinition().isBackground()) {
                SwingUtilities.invokeLater(() -> open(task));
            }
        }

        @Override
        public void taskCancelled(ProgressTask task) {
            stateChanged(task);
        }

        @Override
        public void stateChanged(final ProgressTask task) {
            SwingUtilities.invokeLater(() -> {
                ProgressTaskPanel panel = fPanels.get(task);
                if (panel != null) {
                    panel.update();
                }
            });
        }

        @Override
        public void taskFinished(final ProgressTask task) {
            SwingUtilities.invokeLater(() -> close(task));
        }
    };

    private TaskProgressDialogProvider(ProgressController controller, Component parent) {
        fController = controller;
        fParent = parent;
    }

    public static TaskProgressDialogProvider newInstance(ProgressController controller, Component parent) {
        TaskProgressDialogProvider provider = new TaskProgressDialogProvider(controller, parent);
        controller.addListener(provider.fListener);
        return provider;
    }

    @Override
    public void dispose() {
        fController.removeListener(fListener);
        SwingUtilities.invokeLater(() -> {
            for (ProgressTask task : fDialogs.keySet().toArray(new ProgressTask[0])) {
                close(task);
            }
        });
    }

    private void open(ProgressTask task) {
        ProgressTaskPanel panel = new ProgressTaskPanel(task, true);
        Window owner = fParent == null || fParent instanceof Window
                ? (Window) fParent : SwingUtilities.getWindowAncestor(fParent);
        JDialog dialog = new JDialog(owner, task.getDefinition().getName());
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.add(panel.getComponent());
        dialog.pack();
        dialog.setLocationRelativeTo(fParent);
        fPanels.put(task, panel);
        fDialogs.put(task, dialog);
        dialog.setVisible(true);
    }

    private void close(ProgressTask task) {
        fPanels.remove(task);
        JDialog dialog = fDialogs.remove(task);
        if (dialog != null) {
            dialog.dispose();
        }
    }
}

// Stand-in for MathWorks' computils library (com.mathworks.toolbox.shared.computils), not the real library.
// Shows the most recently started of a controller's running tasks, and nothing while none runs.
package com.mathworks.toolbox.shared.computils.progress.widgets;

import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.shared.computils.progress.ProgressTask;
import com.mathworks.toolbox.shared.computils.progress.ProgressTaskListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class ProgressOverviewPanel {
    private final JPanel fRoot = new JPanel(new BorderLayout());
    private final List<ProgressTask> fRunning = new ArrayList<ProgressTask>();
    private ProgressTask fShown;
    private ProgressTaskPanel fShownPanel;

    private ProgressOverviewPanel() {
        fRoot.setName("ProgressOverviewPanel");
    }

    public static ProgressOverviewPanel newInstance(ProgressController controller) {
        final ProgressOverviewPanel panel = new ProgressOverviewPanel();
        controller.addListener(new ProgressTaskListener() {
            @Override
            public void taskStarted(final ProgressTask task) {
                SwingUtilities.invokeLater(() -> {
                    panel.fRunning.add(task);
                    panel.showLatest();
                });
            }

            @Override
            public void taskCancelled(ProgressTask task) {
                stateChanged(task);
            }

            @Override
            public void stateChanged(ProgressTask task) {
                SwingUtilities.invokeLater(() -> {
                    if (task == panel.fShown) {
                        panel.fShownPanel.update();
                    }
                });
            }

            @Override
            public void taskFinished(final ProgressTask task) {
                SwingUtilities.invokeLater(() -> {
                    panel.fRunning.remove(task);
                    panel.showLatest();
                });
            }
        });
        return panel;
    }

    public JComponent getComponent() {
        return fRoot;
    }

    // The dialog's buttons on the right, the progress of its work to their left.
    public static JComponent createBottomPanelForDialog(Component buttonPanel, ProgressOverviewPanel progress) {
        JPanel bottom = new JPanel(new BorderLayout());
        bottom.add(progress.getComponent(), BorderLayout.CENTER);
        bottom.add(buttonPanel, BorderLayout.EAST);
        return bottom;
    }

    private void showLatest() {
        ProgressTask latest = fRunning.isEmpty() ? null : fRunning.get(fRunning.size() - 1);
        if (latest == fShown) {
            return;
        }
        fRoot.removeAll();
        fShown = latest;
        fShownPanel = latest == null ? null : new ProgressTaskPanel(latest, true);
        if (fShownPanel != null) {
            fRoot.add(fShownPanel.getComponent(), BorderLayout.CENTER);
        }
        fRoot.revalidate();
        fRoot.repaint();
    }
}

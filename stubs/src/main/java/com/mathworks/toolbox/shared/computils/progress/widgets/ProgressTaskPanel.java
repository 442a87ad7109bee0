// Stand-in for MathWorks' computils library (com.mathworks.toolbox.shared.computils), not the real library.
// One task: its name, its message, a progress bar and, if asked for and possible, a Cancel button.
package com.mathworks.toolbox.shared.computils.progress.widgets;

import com.mathworks.toolbox.shared.computils.progress.ProgressTask;
import com.mathworks.toolbox.shared.computils.widgets.resources.CompUtilWidgetResources;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class ProgressTaskPanel {
    private static final int STEPS = 1000;
    private static final int GAP = 5;

    private final ProgressTask fTask;
    private final JPanel fRoot = new JPanel(new BorderLayout(GAP, GAP));
    private final JLabel fMessage = new JLabel();
    private final JProgressBar fBar = new JProgressBar(0, STEPS);

    public ProgressTaskPanel(final ProgressTask task, boolean showCancel) {
        fTask = task;
        fRoot.setName("ProgressTaskPanel");
        fRoot.setBorder(BorderFactory.createEmptyBorder(GAP, GAP, GAP, GAP));
        JPanel text = new JPanel(new GridLayout(0, 1));
        text.add(new JLabel(task.getDefinition().getName()));
        text.add(fMessage);
        fRoot.add(text, BorderLayout.NORTH);
        fRoot.add(fBar, BorderLayout.CENTER);
        if (showCancel && task.isCancellable()) {
            final JButton cancel = new JButton(CompUtilWidgetResources.getString("cancel"));
            cancel.setName("cancelTask");
            cancel.addActionListener(event -> {
                cancel.setEnabled(false);
                task.cancel();
            });
            fRoot.add(cancel, BorderLayout.EAST);
        }
        update();
    }

    public JComponent getComponent() {
        return fRoot;
    }

    // Shows the task's current message and progress; call on the event thread.
    public void update() {
        fMessage.setText(fTask.getMessage());
        fBar.setIndeterminate(fTask.getDefinition().isIndefinite());
        fBar.setValue((int) Math.round(fTask.getProgress() * STEPS));
    }
}

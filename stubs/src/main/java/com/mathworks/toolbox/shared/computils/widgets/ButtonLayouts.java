// Stand-in for MathWorks' computils library (com.mathworks.toolbox.shared.computils), not the real library.
// Button rows for the bottom of a dialog: equal-sized buttons, right-aligned, or split left and right.
package com.mathworks.toolbox.shared.computils.widgets;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

public final class ButtonLayouts {
    private static final int GAP = 5;

    private ButtonLayouts() {
    }

    public static JPanel createPanelForDialogBottom(JButton... buttons) {
        JPanel panel = createRow(FlowLayout.RIGHT, buttons);
        panel.setName("dialogButtonPanel");
        return panel;
    }

    public static JPanel createSplitPanelForDialogBottom(JButton[] leftButtons, JButton[] rightButtons) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(createRow(FlowLayout.LEFT, leftButtons), BorderLayout.WEST);
        panel.add(createRow(FlowLayout.RIGHT, rightButtons), BorderLayout.EAST);
        return panel;
    }

    // Sets the panel off from the dialog's content with a line above it.
    public static JPanel decoratePanelForBottomSection(JPanel panel) {
        panel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createMatteBorder(1, 0, 0, 0, Color.LIGHT_GRAY),
                BorderFactory.createEmptyBorder(GAP, GAP, GAP, GAP)));
        return panel;
    }

    private static JPanel createRow(int alignment, JButton[] buttons) {
        JPanel row = new JPanel(new FlowLayout(alignment, GAP, GAP));
        Dimension size = new Dimension(0, 0);
        for (JButton button : buttons) {
            Dimension preferred = button.getPreferredSize();
            size.width = Math.max(size.width, preferred.width);
            size.height = Math.max(size.height, preferred.height);
        }
        for (JButton button : buttons) {
            button.setPreferredSize(size);
            row.add(button);
        }
        return row;
    }
}

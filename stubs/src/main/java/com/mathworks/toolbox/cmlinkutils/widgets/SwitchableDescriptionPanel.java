// Stand-in for MathWorks' cmlinkutils library (com.mathworks.toolbox.cmlinkutils), not the real library.
// A scrollable area whose content is swapped as a whole, with helpers for the usual content:
// label-and-value entries and wrapped, selectable paragraphs.
package com.mathworks.toolbox.cmlinkutils.widgets;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

public class SwitchableDescriptionPanel {
    private final JPanel fHolder = new ScrollableJPanel();
    private final JScrollPane fScrollPane = new JScrollPane(fHolder);

    public SwitchableDescriptionPanel() {
        fHolder.setLayout(new BorderLayout());
        fScrollPane.setBorder(BorderFactory.createEmptyBorder());
        fScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    }

    public JComponent getComponent() {
        return fScrollPane;
    }

    // An empty panel that lays out what is added to it from top to bottom.
    public JPanel newPanel() {
        JPanel panel = new ScrollableJPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setOpaque(false);
        return panel;
    }

    public void changePanel(JComponent content) {
        fHolder.removeAll();
        fHolder.add(content, BorderLayout.NORTH);
        fHolder.revalidate();
        fHolder.repaint();
        fScrollPane.getVerticalScrollBar().setValue(0);
    }

    // "Label: value" on one line; the value (named name) can be selected and copied.
    public static JComponent createCompactEntry(String label, String value, String name) {
        JPanel entry = new JPanel(new BorderLayout(6, 0));
        entry.setOpaque(false);
        entry.add(createBoldLabel(label + ":"), BorderLayout.WEST);
        JComponent text = createParagraph(value);
        text.setName(name);
        entry.add(text, BorderLayout.CENTER);
        entry.setAlignmentX(Component.LEFT_ALIGNMENT);
        return entry;
    }

    // The label on a line of its own, the value (named name) indented below it.
    public static JComponent createItemizedEntry(String label, String value, String name) {
        JPanel entry = new JPanel(new BorderLayout());
        entry.setOpaque(false);
        entry.add(createBoldLabel(label), BorderLayout.NORTH);
        JComponent text = createParagraph(value);
        text.setName(name);
        text.setBorder(BorderFactory.createEmptyBorder(0, 12, 4, 0));
        entry.add(text, BorderLayout.CENTER);
        entry.setAlignmentX(Component.LEFT_ALIGNMENT);
        return entry;
    }

    // Text that wraps at word boundaries and can be selected but not edited.
    public static JComponent createParagraph(String text) {
        JTextArea area = new JTextArea(text == null ? "" : text);
        area.setEditable(false);
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        area.setOpaque(false);
        area.setBorder(BorderFactory.createEmptyBorder());
        Font font = UIManager.getFont("Label.font");
        if (font != null) {
            area.setFont(font);
        }
        area.setAlignmentX(Component.LEFT_ALIGNMENT);
        return area;
    }

    private static JLabel createBoldLabel(String text) {
        JLabel label = new JLabel(text);
        label.setFont(label.getFont().deriveFont(Font.BOLD));
        return label;
    }
}

// Stand-in for MathWorks' computils library (com.mathworks.toolbox.shared.computils), not the real library.
// A modal message with one button per option; getResult() is the chosen option's value.
// Closed without a choice, the result is the default value given, else the last option's (the "no"/"cancel" answer).
package com.mathworks.toolbox.shared.computils.dialogs;

import com.mathworks.toolbox.shared.computils.widgets.ButtonLayouts;
import com.mathworks.toolbox.shared.computils.widgets.HTMLMessagePane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

public class HTMLMessageDialog extends CompUtilsDialog {
    private static final int MESSAGE_WIDTH = 450;
    private static final int MAX_MESSAGE_HEIGHT = 400;
    private static final int GAP = 10;

    public enum Type {
        INFORMATION("OptionPane.informationIcon"),
        WARNING("OptionPane.warningIcon"),
        QUESTION("OptionPane.questionIcon"),
        ERROR("OptionPane.errorIcon");

        private final String fIconKey;

        Type(String iconKey) {
            fIconKey = iconKey;
        }
    }

    private final Object fDefaultResult;
    private Object fResult;

    public HTMLMessageDialog(String title, String message, Type type, Map<String, ?> options,
                             boolean resizable, Component parent) {
        this(title, message, type, options, resizable, false, parent);
    }

    public HTMLMessageDialog(String title, String message, Type type, Map<String, ?> options,
                             boolean resizable, boolean scrollable, Component parent) {
        this(title, message, type, options, lastValue(options), resizable, scrollable, parent);
    }

    private HTMLMessageDialog(String title, String message, Type type, Map<String, ?> options, Object defaultResult,
                              boolean resizable, boolean scrollable, Component parent) {
        super(title, parent);
        setName("HTMLMessageDialog");
        fDefaultResult = defaultResult;
        fResult = defaultResult;
        setResizable(resizable);
        layoutDialog(message, type, options, scrollable);
    }

    public static Object showDialog(String title, String message, Type type, Map<String, ?> options,
                                    boolean resizable, Component parent) {
        HTMLMessageDialog dialog = new HTMLMessageDialog(title, message, type, options, resizable, parent);
        dialog.setVisible(true);
        return dialog.getResult();
    }

    public static Object showDialog(String title, String message, Type type, Map<String, ?> options,
                                    Object defaultResult, Component parent) {
        HTMLMessageDialog dialog =
                new HTMLMessageDialog(title, message, type, options, defaultResult, false, false, parent);
        dialog.setVisible(true);
        return dialog.getResult();
    }

    public Object getResult() {
        return fResult;
    }

    @Deprecated
    @Override
    public void show() {
        if (!isVisible()) {
            fResult = fDefaultResult;
        }
        super.show();
    }

    private void layoutDialog(String message, Type type, Map<String, ?> options, boolean scrollable) {
        HTMLMessagePane pane = new HTMLMessagePane(false);
        pane.setName("message");
        pane.setText(message);
        pane.setSize(new Dimension(MESSAGE_WIDTH, Integer.MAX_VALUE));
        Dimension preferred = pane.getPreferredSize();
        pane.setPreferredSize(new Dimension(Math.min(preferred.width, MESSAGE_WIDTH), preferred.height));
        JComponent messageComponent = pane;
        if (scrollable || preferred.height > MAX_MESSAGE_HEIGHT) {
            JScrollPane scrollPane = new JScrollPane(pane);
            scrollPane.setPreferredSize(new Dimension(MESSAGE_WIDTH + GAP * 2,
                    Math.min(preferred.height + GAP, MAX_MESSAGE_HEIGHT)));
            messageComponent = scrollPane;
        }

        List<JButton> buttons = new ArrayList<JButton>();
        JButton defaultButton = null;
        for (final Map.Entry<String, ?> option : options.entrySet()) {
            JButton button = new JButton(option.getKey());
            button.setName(option.getKey());
            button.addActionListener(event -> {
                fResult = option.getValue();
                setVisible(false);
                dispose();
            });
            buttons.add(button);
            if (defaultButton == null || equal(option.getValue(), fDefaultResult)) {
                defaultButton = button;
            }
        }

        JPanel content = new JPanel(new BorderLayout(GAP, GAP));
        content.setBorder(BorderFactory.createEmptyBorder(GAP, GAP, 0, GAP));
        content.add(new JLabel(UIManager.getIcon(type.fIconKey)), BorderLayout.WEST);
        content.add(messageComponent, BorderLayout.CENTER);

        setLayout(new BorderLayout());
        add(content, BorderLayout.CENTER);
        add(ButtonLayouts.createPanelForDialogBottom(buttons.toArray(new JButton[0])), BorderLayout.SOUTH);
        if (defaultButton != null) {
            getRootPane().setDefaultButton(defaultButton);
        }
        pack();
    }

    private static boolean equal(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    private static Object lastValue(Map<String, ?> options) {
        Object last = null;
        for (Object value : options.values()) {
            last = value;
        }
        return last;
    }
}

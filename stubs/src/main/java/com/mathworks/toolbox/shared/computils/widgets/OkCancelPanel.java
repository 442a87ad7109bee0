// Stand-in for MathWorks' computils library (com.mathworks.toolbox.shared.computils), not the real library.
// An OK and a Cancel button that run the given actions.
package com.mathworks.toolbox.shared.computils.widgets;

import com.mathworks.toolbox.shared.computils.widgets.resources.CompUtilWidgetResources;
import com.mathworks.widgets.ComponentBuilder;

import javax.swing.JButton;
import javax.swing.JComponent;

public class OkCancelPanel implements ComponentBuilder {
    private final JButton fOkButton;
    private final JButton fCancelButton;
    private final JComponent fPanel;

    public OkCancelPanel(Runnable okAction, Runnable cancelAction) {
        this(okAction, cancelAction, CompUtilWidgetResources.getString("ok"));
    }

    public OkCancelPanel(Runnable okAction, Runnable cancelAction, String okText) {
        this(okAction, cancelAction, okText, CompUtilWidgetResources.getString("cancel"));
    }

    public OkCancelPanel(Runnable okAction, Runnable cancelAction, String okText, String cancelText) {
        fOkButton = createButton(okText, "OkButton", okAction);
        fCancelButton = createButton(cancelText, "CancelButton", cancelAction);
        fPanel = ButtonLayouts.createPanelForDialogBottom(fOkButton, fCancelButton);
    }

    @Override
    public JComponent getComponent() {
        return fPanel;
    }

    public void setEnabled(boolean enabled) {
        fOkButton.setEnabled(enabled);
        fCancelButton.setEnabled(enabled);
    }

    private static JButton createButton(String text, String name, final Runnable action) {
        JButton button = new JButton(text);
        button.setName(name);
        button.addActionListener(event -> action.run());
        return button;
    }
}

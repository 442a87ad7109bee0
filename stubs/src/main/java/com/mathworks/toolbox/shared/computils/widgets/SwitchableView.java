// Stand-in for MathWorks' computils library (com.mathworks.toolbox.shared.computils), not the real library.
// A panel that shows one of several components at a time.
package com.mathworks.toolbox.shared.computils.widgets;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class SwitchableView {
    private final JPanel fRoot = new JPanel(new BorderLayout());
    private Component fCurrent;

    public void setCurrentView(Component view) {
        if (view == fCurrent) {
            return;
        }
        fRoot.removeAll();
        if (view != null) {
            fRoot.add(view, BorderLayout.CENTER);
        }
        fCurrent = view;
        fRoot.revalidate();
    }

    public JComponent getComponent() {
        return fRoot;
    }
}

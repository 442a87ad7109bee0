// Stand-in for MathWorks' computils library (com.mathworks.toolbox.shared.computils), not the real library.
// An application-modal dialog owned by the window that holds the parent component, placed over it when shown.
package com.mathworks.toolbox.shared.computils.dialogs;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class CompUtilsDialog extends JDialog {
    private final Component fParent;

    public CompUtilsDialog(String title, Component parent) {
        super(windowOf(parent), title, ModalityType.APPLICATION_MODAL);
        fParent = parent;
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }

    // Both setVisible(true) and the older show() come here.
    @Deprecated
    @Override
    public void show() {
        if (!isVisible()) {
            setLocationRelativeTo(fParent);
        }
        super.show();
    }

    private static Window windowOf(Component parent) {
        if (parent == null || parent instanceof Window) {
            return (Window) parent;
        }
        return SwingUtilities.getWindowAncestor(parent);
    }
}

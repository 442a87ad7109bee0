// Stand-in for MathWorks' computils library (com.mathworks.toolbox.shared.computils), not the real library.
package com.mathworks.toolbox.shared.computils.dialogs;

import java.awt.Component;
import java.awt.Frame;

public final class DialogUtils {
    private DialogUtils() {
    }

    // The nearest enclosing Frame of the component (itself included), or null if there is none.
    public static Frame getClosestFrameAncestor(Component component) {
        for (Component current = component; current != null; current = current.getParent()) {
            if (current instanceof Frame) {
                return (Frame) current;
            }
        }
        return null;
    }
}

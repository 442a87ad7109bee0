// Stand-in for MATLAB's com.mathworks.mwswing library: window look-ups for components.
package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.Window;

import javax.swing.SwingUtilities;

public final class WindowUtils {
    private WindowUtils() {
    }

    // The component itself when it is a window, else the window that contains it (null if none).
    public static Window getWindowForComponent(Component component) {
        if (component == null) {
            return null;
        }
        if (component instanceof Window) {
            return (Window) component;
        }
        return SwingUtilities.getWindowAncestor(component);
    }
}

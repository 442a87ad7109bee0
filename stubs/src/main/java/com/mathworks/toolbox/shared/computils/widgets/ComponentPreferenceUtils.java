// Stand-in for MathWorks' computils library (com.mathworks.toolbox.shared.computils), not the real library.
// Keeps a component tree's colours and fonts in step with the look and feel until disposed.
package com.mathworks.toolbox.shared.computils.widgets;

import com.mathworks.util.Disposable;

import java.awt.Component;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public final class ComponentPreferenceUtils {
    private ComponentPreferenceUtils() {
    }

    public static Disposable manage(final Component component) {
        final PropertyChangeListener listener = event -> {
            if ("lookAndFeel".equals(event.getPropertyName())) {
                SwingUtilities.invokeLater(() -> SwingUtilities.updateComponentTreeUI(component));
            }
        };
        UIManager.addPropertyChangeListener(listener);
        return () -> UIManager.removePropertyChangeListener(listener);
    }
}

// Stand-in for MATLAB's com.mathworks.widgets library: a widget that hands out its Swing component.
package com.mathworks.widgets;

import javax.swing.JComponent;

public interface ComponentBuilder {
    JComponent getComponent();
}

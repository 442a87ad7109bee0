// Stand-in for MATLAB's com.mathworks.mwswing library: MJToolBar is a plain JToolBar that can
// give a button the flat, unfocusable look of a tool-bar button.
package com.mathworks.mwswing;

import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.JToolBar;

public class MJToolBar extends JToolBar {
    public static void configureButton(AbstractButton button) {
        button.setFocusable(false);
        button.setRolloverEnabled(true);
        button.setMargin(new Insets(1, 1, 1, 1));
    }
}

// Stand-in for MATLAB's com.mathworks.mwswing library: MJButton is a plain JButton.
package com.mathworks.mwswing;

import javax.swing.Icon;
import javax.swing.JButton;

public class MJButton extends JButton {
    public MJButton() {
        super();
    }

    public MJButton(String text) {
        super(text);
    }

    public MJButton(Icon icon) {
        super(icon);
    }
}

// Stand-in for MATLAB's com.mathworks.mwswing library: MJLabel is a plain JLabel.
package com.mathworks.mwswing;

import javax.swing.Icon;
import javax.swing.JLabel;

public class MJLabel extends JLabel {
    public MJLabel() {
        super();
    }

    public MJLabel(String text) {
        super(text);
    }

    public MJLabel(String text, Icon icon, int horizontalAlignment) {
        super(text, icon, horizontalAlignment);
    }
}

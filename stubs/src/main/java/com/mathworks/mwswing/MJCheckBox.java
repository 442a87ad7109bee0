// Stand-in for MATLAB's com.mathworks.mwswing library: MJCheckBox is a plain JCheckBox.
package com.mathworks.mwswing;

import javax.swing.JCheckBox;

public class MJCheckBox extends JCheckBox {
    public MJCheckBox(String text, boolean selected) {
        super(text, selected);
    }
}

// Stand-in for MATLAB's com.mathworks.mwswing library: MJRadioButton is a plain JRadioButton.
package com.mathworks.mwswing;

import javax.swing.JRadioButton;

public class MJRadioButton extends JRadioButton {
    public MJRadioButton() {
        super();
    }

    public MJRadioButton(String text) {
        super(text);
    }
}

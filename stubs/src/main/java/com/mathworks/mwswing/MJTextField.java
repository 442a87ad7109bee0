// Stand-in for MATLAB's com.mathworks.mwswing library: MJTextField is a plain JTextField.
package com.mathworks.mwswing;

import javax.swing.JTextField;

public class MJTextField extends JTextField {
    public MJTextField() {
        super();
    }

    public MJTextField(int columns) {
        super(columns);
    }
}

// Stand-in for MATLAB's com.mathworks.mwswing library: MJTextArea is a plain JTextArea.
package com.mathworks.mwswing;

import javax.swing.JTextArea;

public class MJTextArea extends JTextArea {
    public MJTextArea() {
        super();
    }

    public MJTextArea(String text) {
        super(text);
    }
}

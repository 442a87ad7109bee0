// Stand-in for MATLAB's com.mathworks.mwswing library: MJFrame is a plain JFrame.
package com.mathworks.mwswing;

import javax.swing.JFrame;

public class MJFrame extends JFrame {
    public MJFrame() {
        super();
    }
}

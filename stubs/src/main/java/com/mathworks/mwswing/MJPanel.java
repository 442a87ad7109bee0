// Stand-in for MATLAB's com.mathworks.mwswing library: MJPanel is a plain JPanel.
package com.mathworks.mwswing;

import java.awt.LayoutManager;

import javax.swing.JPanel;

public class MJPanel extends JPanel {
    public MJPanel() {
        super();
    }

    public MJPanel(LayoutManager layout) {
        super(layout);
    }
}

// Stand-in for MATLAB's com.mathworks.mwswing library: MJOptionPane is a plain JOptionPane
// (callers use the inherited static showMessageDialog).
package com.mathworks.mwswing;

import javax.swing.JOptionPane;

public class MJOptionPane extends JOptionPane {
}

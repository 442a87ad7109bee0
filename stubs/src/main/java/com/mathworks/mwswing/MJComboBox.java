// Stand-in for MATLAB's com.mathworks.mwswing library: MJComboBox is a plain JComboBox.
package com.mathworks.mwswing;

import javax.swing.JComboBox;

public class MJComboBox<E> extends JComboBox<E> {
    public MJComboBox() {
        super();
    }
}

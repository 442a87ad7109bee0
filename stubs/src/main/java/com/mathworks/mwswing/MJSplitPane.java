// Stand-in for MATLAB's com.mathworks.mwswing library: MJSplitPane is a plain JSplitPane.
package com.mathworks.mwswing;

import java.awt.Component;

import javax.swing.JSplitPane;

public class MJSplitPane extends JSplitPane {
    public MJSplitPane(int orientation) {
        super(orientation);
    }

    public MJSplitPane(int orientation, Component left, Component right) {
        super(orientation, left, right);
    }
}

// Stand-in for MATLAB's com.mathworks.mwswing library: MJTree is a plain JTree.
package com.mathworks.mwswing;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;

public class MJTree extends JTree {
    public MJTree(TreeModel model) {
        super(model);
    }
}

// Stand-in for MATLAB's com.mathworks.mwswing library: MJDialog is a plain JDialog.
package com.mathworks.mwswing;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.JDialog;

public class MJDialog extends JDialog {
    public MJDialog() {
        super();
    }

    public MJDialog(Frame owner) {
        super(owner);
    }

    public MJDialog(Dialog owner) {
        super(owner);
    }

    public MJDialog(Window owner) {
        super(owner);
    }

    public MJDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
    }

    public MJDialog(Window owner, Dialog.ModalityType modalityType) {
        super(owner, modalityType);
    }
}

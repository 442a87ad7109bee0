// Stand-in for MATLAB's com.mathworks.filechooser library: the legacy FileChooser is a plain
// JFileChooser that remembers how its last dialog was closed.
package com.mathworks.filechooser;

import java.awt.Component;
import java.awt.HeadlessException;

import javax.swing.JFileChooser;

public class FileChooser extends JFileChooser {
    private int fState = CANCEL_OPTION;

    public FileChooser() {
        super();
    }

    // APPROVE_OPTION, CANCEL_OPTION or ERROR_OPTION of the last dialog shown.
    public int getState() {
        return fState;
    }

    @Override
    public int showDialog(Component parent, String approveButtonText) throws HeadlessException {
        fState = super.showDialog(parent, approveButtonText);
        return fState;
    }
}

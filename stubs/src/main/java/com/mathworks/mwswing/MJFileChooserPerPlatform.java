// Stand-in for MATLAB's com.mathworks.mwswing library: MJFileChooserPerPlatform is a plain
// JFileChooser that remembers how its last dialog was closed and selects no file when it was not approved.
package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.HeadlessException;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

public class MJFileChooserPerPlatform extends JFileChooser {
    private int fState = CANCEL_OPTION;
    private boolean fIncludeFilterExtension = false;

    public MJFileChooserPerPlatform() {
        super();
    }

    // APPROVE_OPTION, CANCEL_OPTION or ERROR_OPTION of the last dialog shown.
    public int getState() {
        return fState;
    }

    // When set, a file typed without an extension in a save dialog gets the chosen filter's first extension.
    public void setIncludeFilterExtension(boolean include) {
        fIncludeFilterExtension = include;
    }

    @Override
    public int showDialog(Component parent, String approveButtonText) throws HeadlessException {
        fState = super.showDialog(parent, approveButtonText);
        if (fState != APPROVE_OPTION) {
            setSelectedFile(null);
        }
        if (fState == APPROVE_OPTION && fIncludeFilterExtension && getDialogType() == SAVE_DIALOG) {
            addFilterExtension();
        }
        return fState;
    }

    private void addFilterExtension() {
        File file = getSelectedFile();
        FileFilter filter = getFileFilter();
        if (file == null || !(filter instanceof FileNameExtensionFilter) || file.getName().contains(".")) {
            return;
        }
        String[] extensions = ((FileNameExtensionFilter) filter).getExtensions();
        if (extensions.length > 0) {
            setSelectedFile(new File(file.getParentFile(), file.getName() + "." + extensions[0]));
        }
    }
}

// Stand-in for MATLAB's com.mathworks.jmi library: the icon MATLAB shows for a file or folder.
package com.mathworks.jmi;

import java.io.File;

import javax.swing.Icon;

import com.mathworks.common.icons.FileTypeIcon;
import com.mathworks.common.icons.FolderIcon;

public final class MLFileIconUtils {
    private MLFileIconUtils() {
    }

    public static Icon getFileIcon(File file, boolean isFolder) {
        return isFolder ? FolderIcon.CLOSED.getIcon() : FileTypeIcon.GENERIC.getIcon();
    }
}

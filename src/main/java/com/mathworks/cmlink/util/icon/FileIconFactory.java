package com.mathworks.cmlink.util.icon;

import java.io.File;

import javax.swing.Icon;

/**
 * An interface for producing a file icon for a file.
 */
public interface FileIconFactory {
    /**
     * Implementations need not inspect _file; the generic fallback ignores it entirely.
     */
    public Icon getIcon(File _file);
}

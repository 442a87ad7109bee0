/*
 * Defines a single-file action: isValid checks a file against its FileState, execute runs it, and
 * description, icon and cancel support describe it.
 */
package com.mathworks.cmlink.api.customization.file;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.version.r16b.FileState;

import java.io.File;

import javax.swing.Icon;

public interface CoreFileAction {
    void execute(File file) throws ConfigurationManagementException;

    boolean isValid(File file, FileState fileState);

    String getDescription();

    boolean canCancel();

    Icon getIcon();
}

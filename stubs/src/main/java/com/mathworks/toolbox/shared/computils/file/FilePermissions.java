// Stand-in for MathWorks' computils library (com.mathworks.toolbox.shared.computils), not the real library.
package com.mathworks.toolbox.shared.computils.file;

import com.mathworks.toolbox.shared.computils.file.resources.FileException;

import java.io.File;
import java.io.IOException;

public final class FilePermissions {
    private FilePermissions() {
    }

    public static void setWriteableForAll(File file) throws IOException {
        if (!file.setWritable(true, false)) {
            throw new FileException("exception.file.permissions.cantSet", file.getAbsolutePath());
        }
    }
}

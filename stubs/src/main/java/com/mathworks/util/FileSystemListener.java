// Stand-in for MATLAB's com.mathworks.util library: told by the FileSystemNotifier when a
// program reports that it changed, deleted or moved a file.
package com.mathworks.util;

import java.io.File;

public interface FileSystemListener {
    void fileChanged(File file);

    void fileDeleted(File file);

    void fileMoved(File originalFile, File newFile);
}

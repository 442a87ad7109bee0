// Stand-in for MathWorks' cmlinkutils library (com.mathworks.toolbox.cmlinkutils), not the real library.
// Moves a file or folder to a new location.
package com.mathworks.toolbox.cmlinkutils.file;

import com.mathworks.toolbox.shared.computils.file.resources.FileException;

import java.io.File;

public interface FileMover {
    void moveFile(File source, File destination) throws FileException;
}

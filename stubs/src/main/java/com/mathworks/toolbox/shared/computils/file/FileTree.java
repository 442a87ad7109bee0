// Stand-in for MathWorks' computils library (com.mathworks.toolbox.shared.computils), not the real library.
package com.mathworks.toolbox.shared.computils.file;

import java.io.File;
import java.util.Collection;

public interface FileTree {
    // The folders of the tree: the root and every folder between it and a file.
    Collection<File> getFolders();

    // The direct children of a folder of the tree; null for anything that is not one of its folders.
    Collection<File> getChildren(File folder);
}

// Stand-in for MathWorks' computils library (com.mathworks.toolbox.shared.computils), not the real library.
// Keeps the files that lie somewhere inside the given folder.
package com.mathworks.toolbox.shared.computils.file;

import com.mathworks.toolbox.shared.computils.collections.SafeListFilter;

import java.io.File;

public class HasParentFilter extends SafeListFilter<File> {
    private final File fParent;

    public HasParentFilter(File parent) {
        fParent = parent;
    }

    @Override
    public boolean accept(File file) {
        for (File current = file.getParentFile(); current != null; current = current.getParentFile()) {
            if (current.equals(fParent)) {
                return true;
            }
        }
        return false;
    }
}

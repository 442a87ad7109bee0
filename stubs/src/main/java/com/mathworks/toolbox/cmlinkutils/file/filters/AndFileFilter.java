// Stand-in for MathWorks' cmlinkutils library (com.mathworks.toolbox.cmlinkutils), not the real library.
// Accepts the files that every one of its filters accepts.
package com.mathworks.toolbox.cmlinkutils.file.filters;

import java.io.File;
import java.io.FileFilter;

public class AndFileFilter implements FileFilter {
    private final FileFilter[] fFilters;

    public AndFileFilter(FileFilter... filters) {
        fFilters = filters.clone();
    }

    @Override
    public boolean accept(File file) {
        for (FileFilter filter : fFilters) {
            if (!filter.accept(file)) {
                return false;
            }
        }
        return true;
    }
}

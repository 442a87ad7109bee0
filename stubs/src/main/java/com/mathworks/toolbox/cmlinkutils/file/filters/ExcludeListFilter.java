// Stand-in for MathWorks' cmlinkutils library (com.mathworks.toolbox.cmlinkutils), not the real library.
// Accepts files whose name is not on a list.
package com.mathworks.toolbox.cmlinkutils.file.filters;

import java.io.File;
import java.io.FileFilter;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class ExcludeListFilter implements FileFilter {
    private final Set<String> fExcludedNames = new HashSet<String>();

    public ExcludeListFilter(Collection<String> excludedNames) {
        if (excludedNames != null) {
            fExcludedNames.addAll(excludedNames);
        }
    }

    @Override
    public boolean accept(File file) {
        return !fExcludedNames.contains(file.getName());
    }
}

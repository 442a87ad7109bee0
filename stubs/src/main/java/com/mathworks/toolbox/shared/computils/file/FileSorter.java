// Stand-in for MathWorks' computils library (com.mathworks.toolbox.shared.computils), not the real library.
// Sorts files by path, so that a folder comes before (ascending) or after (descending) everything inside it.
package com.mathworks.toolbox.shared.computils.file;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public final class FileSorter {
    private FileSorter() {
    }

    public static List<File> ascendingSort(Collection<File> files) {
        List<File> sorted = new ArrayList<File>(files);
        Collections.sort(sorted);
        return sorted;
    }

    public static List<File> descendingSort(Collection<File> files) {
        List<File> sorted = new ArrayList<File>(files);
        Collections.sort(sorted, Collections.reverseOrder());
        return sorted;
    }
}

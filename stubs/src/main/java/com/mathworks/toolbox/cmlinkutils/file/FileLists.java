// Stand-in for MathWorks' cmlinkutils library (com.mathworks.toolbox.cmlinkutils), not the real library.
// Lists the files under a folder: its direct children, or every descendant that a filter lets through.
package com.mathworks.toolbox.cmlinkutils.file;

import com.mathworks.toolbox.cmlinkutils.file.filters.ExcludeListFilter;

import java.io.File;
import java.io.FileFilter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class FileLists {
    private FileLists() {
    }

    // The folder's direct children; empty if it is not a folder.
    public static Collection<File> listFiles(File folder) {
        File[] children = folder.listFiles();
        if (children == null) {
            return new ArrayList<File>();
        }
        List<File> files = new ArrayList<File>(Arrays.asList(children));
        Collections.sort(files);
        return files;
    }

    public static Collection<File> listAllChildren(File folder) {
        return listAllChildren(folder, new FileFilter() {
            @Override
            public boolean accept(File file) {
                return true;
            }
        });
    }

    // Every file and folder under the folder except those with a forbidden name (and what they hold).
    public static Collection<File> listAllChildren(File folder, Collection<String> forbiddenNames) {
        return listAllChildren(folder, new ExcludeListFilter(forbiddenNames));
    }

    // Every file and folder under the folder that the filter accepts; a rejected folder is not entered.
    public static Collection<File> listAllChildren(File folder, FileFilter filter) {
        List<File> found = new ArrayList<File>();
        addChildren(folder, filter, found);
        return found;
    }

    private static void addChildren(File folder, FileFilter filter, List<File> found) {
        for (File child : listFiles(folder)) {
            if (filter.accept(child)) {
                found.add(child);
                if (child.isDirectory() && !Files.isSymbolicLink(child.toPath())) {
                    addChildren(child, filter, found);
                }
            }
        }
    }
}

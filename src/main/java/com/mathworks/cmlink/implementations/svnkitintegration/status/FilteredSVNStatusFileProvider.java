/*
 * Exposes an ImmutableFileTree through SVNKit's ISVNStatusFileProvider: folder and child queries
 * go straight to the tree, and getChildrenFiles indexes a folder's children by name.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.status;

import com.mathworks.toolbox.shared.computils.file.FileTree;
import com.mathworks.toolbox.shared.computils.file.ImmutableFileTree;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.tmatesoft.svn.core.wc.ISVNStatusFileProvider;

public class FilteredSVNStatusFileProvider implements ISVNStatusFileProvider {
    private final FileTree fFileTree;

    public FilteredSVNStatusFileProvider(ImmutableFileTree fileTree) {
        fFileTree = fileTree;
    }

    public Collection<File> getFolders() {
        return fFileTree.getFolders();
    }

    public Collection<File> getChildren(File dir) {
        return fFileTree.getChildren(dir);
    }

    public Map<String, File> getChildrenFiles(File dir) {
        final Map<String, File> files = new HashMap<>();
        final Collection<File> children = fFileTree.getChildren(dir);
        // A folder the tree does not hold yields null children, which becomes an empty map rather
        // than null; a later child with an already used name replaces the earlier one.
        if (children == null) return files;
        for (File child : children) {
            files.put(child.getName(), child);
        }
        return files;
    }
}

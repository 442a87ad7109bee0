// Stand-in for MathWorks' computils library (com.mathworks.toolbox.shared.computils), not the real library.
// The tree a set of files makes under a root: the root, every folder between it and a file, and their children.
// Files not under the root are left out.
package com.mathworks.toolbox.shared.computils.file;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class ImmutableFileTree implements FileTree {
    private final Map<File, Set<File>> fChildren = new LinkedHashMap<File, Set<File>>();

    public ImmutableFileTree(Collection<File> files, File root) {
        for (File file : files) {
            if (file.equals(root)) {
                folder(root);
            } else if (isUnder(file, root)) {
                File child = file;
                for (File parent = file.getParentFile(); ; parent = parent.getParentFile()) {
                    boolean known = fChildren.containsKey(parent);
                    folder(parent).add(child);
                    if (known || parent.equals(root)) {
                        break;
                    }
                    child = parent;
                }
            }
        }
    }

    @Override
    public Collection<File> getFolders() {
        return Collections.unmodifiableCollection(new ArrayList<File>(fChildren.keySet()));
    }

    @Override
    public Collection<File> getChildren(File folder) {
        Set<File> children = fChildren.get(folder);
        return children == null ? null : Collections.unmodifiableCollection(new ArrayList<File>(children));
    }

    private Set<File> folder(File folder) {
        Set<File> children = fChildren.get(folder);
        if (children == null) {
            children = new LinkedHashSet<File>();
            fChildren.put(folder, children);
        }
        return children;
    }

    private static boolean isUnder(File file, File root) {
        for (File parent = file.getParentFile(); parent != null; parent = parent.getParentFile()) {
            if (parent.equals(root)) {
                return true;
            }
        }
        return false;
    }
}

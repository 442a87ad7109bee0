/*
 * Tree entry for a non-parent node in a "/"-separated path. Its parent is a ParentPath, and the
 * ":f" UUID suffix marks it as a leaf.
 */
package com.mathworks.cmlink.util.tree;

import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntry;

public class LeafPath implements PathEntry<String> {
    private final String fPath;

    public LeafPath(String path) {
        fPath = path;
    }

    public PathEntry<String> getParent() {
        // For "a/b/c", ParentPath splits off "c", so this returns the entry for "a/b".
        return new ParentPath(fPath).getParent();
    }

    public String getName() {
        return new DelimitedPath(fPath).getName();
    }

    public boolean isParent() {
        return false;
    }

    public String getRawPath() {
        return fPath;
    }

    public String getUUID() {
        return getRawPath() + ":f";
    }
}

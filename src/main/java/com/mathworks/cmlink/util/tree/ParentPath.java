/*
 * Tree entry for a directory node that wraps a "/"-split DelimitedPath, so parents can be walked
 * up one segment at a time. Equality and hashing follow the split parts, and the ":p" UUID suffix
 * separates it from a leaf with the same path.
 */
package com.mathworks.cmlink.util.tree;

import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntry;

public class ParentPath implements PathEntry<String> {
    private final DelimitedPath fDiffPath;

    public ParentPath(String path) {
        fDiffPath = new DelimitedPath(path);
    }

    public PathEntry<String> getParent() {
        // For "a/b" this gives ParentPath("a"), whose own parent is ParentPath(""); that empty
        // entry returns itself again.
        return new ParentPath(fDiffPath.getParent());
    }

    public String getName() {
        return fDiffPath.getName();
    }

    public boolean isParent() {
        return true;
    }

    public String getRawPath() {
        // The path is rebuilt from the split parts, so a path with no "/" comes back with a
        // leading one: "a" gives "/a".
        return fDiffPath.getParent() + "/" + fDiffPath.getName();
    }

    public String getUUID() {
        return getRawPath() + ":p";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ParentPath that = (ParentPath) o;

        return fDiffPath != null ? fDiffPath.equals(that.fDiffPath) : that.fDiffPath == null;

    }

    @Override
    public int hashCode() {
        return fDiffPath != null ? fDiffPath.hashCode() : 0;
    }
}

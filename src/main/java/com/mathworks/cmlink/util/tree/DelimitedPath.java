/*
 * Splits a path string at its last delimiter into a parent part and a final name, and compares
 * instances by both parts; the other tree path classes build on it with the default "/" delimiter.
 */
package com.mathworks.cmlink.util.tree;

public class DelimitedPath {
    private final String fParent;
    private final String fName;

    public DelimitedPath(String path, String delimiter) {
        int lastSlash = path.lastIndexOf(delimiter);

        // With no delimiter, as in "file.m", the parent is "" and the whole path is the name.
        if (lastSlash == -1) {
            fParent = "";
            fName = path;
        } else {
            // For "a/b/c", lastSlash is 3, so the parent is "a/b" and the name is "c"; a trailing
            // "/" gives an empty name.
            fParent = path.substring(0, lastSlash);
            fName = path.substring(lastSlash + 1);
        }
    }
    
    public DelimitedPath(String path) {
        this(path, "/");
    }

    public String getParent() {
        return fParent;
    }

    public String getName() {
        return fName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        DelimitedPath path = (DelimitedPath) o;

        if (fParent != null ? !fParent.equals(path.fParent) : path.fParent != null) {
            return false;
        }
        return fName != null ? fName.equals(path.fName) : path.fName == null;

    }

    @Override
    public int hashCode() {
        return 31 * (fParent != null ? fParent.hashCode() : 0) + (fName != null ? fName.hashCode() : 0);
    }
}

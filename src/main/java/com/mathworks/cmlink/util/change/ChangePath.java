/*
 * Describes one changed path in a tree of changes: its delimited path string, its change type and
 * whether it is a file or a folder. equals and hashCode use only the path and the file flag, so
 * two entries for the same path with different change types are equal. getParent builds a folder
 * entry with no change type from the DelimitedPath parent, and getUUID tells a file from a folder
 * at the same path.
 */
package com.mathworks.cmlink.util.change;

import com.mathworks.cmlink.util.tree.DelimitedPath;
import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntry;
import com.mathworks.toolbox.cmlinkutils.types.ChangeType;

public class ChangePath
    implements PathEntry<String>
{
    private final ChangeType fChangeType;
    private final boolean fIsFile;
    private final String fPath;

    public ChangePath(final String path, final ChangeType changeType, final boolean isFile)
    {
        fPath = path;
        fChangeType = changeType;
        fIsFile = isFile;
    }

    public ChangeType getChangeType()
    {
        return fChangeType;
    }

    public boolean isFile()
    {
        return fIsFile;
    }

    @Override
    public String toString()
    {
        // super.toString() adds the Object class and hash text in front of the fields.
        return super.toString() + ": " + getChangeTypeString() + ": " + fIsFile + ": " + getRawPath();
    }

    private String getChangeTypeString()
    {
        return fChangeType == null ? "null" : fChangeType.toString();
    }

    public boolean isParent()
    {
        return !fIsFile;
    }

    @Override
    public boolean equals(final Object o)
    {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final ChangePath that = (ChangePath) o;

        if (fIsFile != that.fIsFile) {
            return false;
        }
        if (!fPath.equals(that.fPath)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        // For a file the first step gives 1, so the result is 31 + fPath.hashCode(), with int
        // overflow wrapping.
        int result = 0;
        result = 31 * result + (fIsFile ? 1 : 0);
        result = 31 * result + fPath.hashCode();
        return result;
    }

    public PathEntry<String> getParent()
    {
        // The parent carries a null change type, which toString prints as "null".
        return new ChangePath(new DelimitedPath(fPath).getParent(), null, false);
    }

    @Override
    public String getName()
    {
        return new DelimitedPath(fPath).getName();
    }

    public String getUUID()
    {
        // For example, file "a/b.m" gives "a/b.m:f" and a folder at the same path gives "a/b.m:d".
        return getRawPath() + ":" + getFileTypeToken();
    }

    @Override
    public String getRawPath()
    {
        return fPath;
    }
    
    private String getFileTypeToken()
    {
        return fIsFile ? "f" : "d";
    }
}

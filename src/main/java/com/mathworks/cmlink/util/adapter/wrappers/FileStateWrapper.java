/*
 * Presents a public-API FileState as an InternalFileState, forwarding the revision, local status
 * and lock queries to the wrapped state.
 */
package com.mathworks.cmlink.util.adapter.wrappers;

import com.mathworks.cmlink.api.FileProperty;
import com.mathworks.cmlink.api.FileState;
import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.util.internalapi.InternalFileState;

import java.util.ArrayList;
import java.util.Collection;

public class FileStateWrapper implements InternalFileState
{
    private final FileState fFileState;

    public FileStateWrapper(FileState fileState)
    {
        fFileState = fileState;
    }

    public Revision getRevision()
    {
        return fFileState.getRevision();
    }

    public LocalStatus getLocalStatus()
    {
        return fFileState.getLocalStatus();
    }

    public boolean hasLock()
    {
        return fFileState.hasLock();
    }

    public Collection<FileProperty> getProperties()
    {
        // Each call returns a new empty list, which a caller may change without affecting the
        // wrapper or the wrapped state.
        return new ArrayList<FileProperty>();
    }
}

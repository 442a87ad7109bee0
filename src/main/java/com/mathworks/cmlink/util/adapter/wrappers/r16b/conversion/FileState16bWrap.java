/*
 * Views an R2016b FileState as an InternalFileState, the opposite direction to
 * InternalFileState16bWrap. Each getter reads the wrapped state on every call, so values are never
 * cached and follow whatever the wrapped object returns at that moment.
 */
package com.mathworks.cmlink.util.adapter.wrappers.r16b.conversion;

import com.mathworks.cmlink.api.FileProperty;
import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.api.version.r16b.FileState;
import com.mathworks.cmlink.util.internalapi.InternalFileState;

import java.util.Collection;

public class FileState16bWrap implements InternalFileState
{
    /**
     * Not null-checked, so a null state fails only when a getter is first called, not at
     * construction.
     */
    private final FileState fFileState;

    public FileState16bWrap(FileState fileState)
    {
        fFileState = fileState;
    }

    @Override
    public Revision getRevision()
    {
        return fFileState.getRevision();
    }

    @Override
    public LocalStatus getLocalStatus()
    {
        return fFileState.getLocalStatus();
    }

    @Override
    public boolean hasLock()
    {
        return fFileState.hasLock();
    }

    @Override
    public Collection<FileProperty> getProperties()
    {
        return fFileState.getProperties();
    }

}

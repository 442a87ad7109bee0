/*
 * Views an InternalFileState as an R2016b FileState, so states from an internal adapter can be
 * returned through the 16b API; CMAdapter16bWrap.convert builds one for each map entry. All four
 * getters forward on every call without caching, and the revision, status and property collection
 * returned are the delegate's own objects.
 */
package com.mathworks.cmlink.util.adapter.wrappers.r16b.conversion;

import com.mathworks.cmlink.api.FileProperty;
import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.api.version.r16b.FileState;
import com.mathworks.cmlink.util.internalapi.InternalFileState;

import java.util.Collection;

public class InternalFileState16bWrap implements FileState
{
    /**
     * Not null-checked; a null here surfaces only when a getter is called.
     */
    private final InternalFileState fInternalFileState;

    public InternalFileState16bWrap(InternalFileState internalFileState)
    {
        fInternalFileState = internalFileState;
    }

    @Override
    public Revision getRevision()
    {
        return fInternalFileState.getRevision();
    }

    @Override
    public LocalStatus getLocalStatus()
    {
        return fInternalFileState.getLocalStatus();
    }

    @Override
    public boolean hasLock()
    {
        return fInternalFileState.hasLock();
    }

    @Override
    public Collection<FileProperty> getProperties()
    {
        return fInternalFileState.getProperties();
    }

}

/*
 * Presents an InternalFileState as an r14a FileState. Nothing is copied at construction; each
 * getter reads the revision, local status or lock flag from the wrapped state when it is called.
 */
package com.mathworks.cmlink.util.adapter.wrappers.r14a.conversion;

import com.mathworks.cmlink.api.FileState;
import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.util.internalapi.InternalFileState;

public class FileState14aWrap implements FileState {
    private final InternalFileState fInternalFileState;

    public FileState14aWrap(InternalFileState internalFileState) {
        fInternalFileState = internalFileState;
    }

    @Override
    public Revision getRevision() {
        return fInternalFileState.getRevision();
    }

    @Override
    public LocalStatus getLocalStatus() {
        return fInternalFileState.getLocalStatus();
    }

    @Override
    public boolean hasLock() {
        return fInternalFileState.hasLock();
    }
}

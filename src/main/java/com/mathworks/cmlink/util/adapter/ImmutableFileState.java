package com.mathworks.cmlink.util.adapter;

import com.mathworks.cmlink.api.FileState;
import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.api.Revision;

/**
 * This class will return the LocalStatus and Revision it was set with.
 * The state is immutable after it is constructed.
 */
public class ImmutableFileState implements FileState {
    private final LocalStatus fLocalStatus;
    private final Revision fRevision;
    private final boolean fCheckedOut;

    /**
     * The arguments are stored as given. Only the references are final, so the objects they point
     * to are not copied here.
     */
    public ImmutableFileState(LocalStatus localStatus, Revision revision, boolean checkedOut) {
        fLocalStatus = localStatus;
        fRevision = revision;
        fCheckedOut = checkedOut;
    }

    /**
     * With this constructor getRevision returns null and hasLock returns false.
     */
    public ImmutableFileState(LocalStatus localStatus) {
        fLocalStatus = localStatus;
        fRevision = null;
        fCheckedOut = false;
    }

    public Revision getRevision() {
        return fRevision;
    }

    public LocalStatus getLocalStatus() {
        return fLocalStatus;
    }

    /**
     * This reports the checkedOut flag from construction, and that flag is false unless the
     * three-argument constructor set it.
     */
    public boolean hasLock() {
        return fCheckedOut;
    }
}

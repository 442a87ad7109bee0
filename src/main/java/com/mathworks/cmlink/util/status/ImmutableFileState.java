/*
 * Holds one file's source-control state: its local status, revision, lock flag and property list,
 * all fixed when the object is built and returned through the InternalFileState getters. The
 * properties are kept as a fixed-size list over the varargs array and handed out only as a
 * read-only view.
 */
package com.mathworks.cmlink.util.status;

import com.mathworks.cmlink.api.FileProperty;
import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.util.internalapi.InternalFileState;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class ImmutableFileState implements InternalFileState {

    private final LocalStatus fLocalStatus;
    private final Revision fRevision;
    private final boolean fCheckedOut;
    private final Collection<FileProperty> fFileProperties;

    public ImmutableFileState(LocalStatus pLocalStatus, Revision pRevision, boolean pCheckedOut, FileProperty... pFileProperties) {
        fLocalStatus = pLocalStatus;
        fRevision = pRevision;
        fCheckedOut = pCheckedOut;
        fFileProperties = Arrays.asList(pFileProperties);
    }

    /**
     * Builds a state with only a status, so the revision is null, there is no lock and the
     * property list is empty.
     */
    public ImmutableFileState(LocalStatus pLocalStatus) {
        this(pLocalStatus, null, false);
    }

    @Override
    public String toString() {
        // Appends Object's own toString, so each text also ends with the class name and hash code.
        return fLocalStatus + ": " + fRevision + ": " + fCheckedOut + " <-" + super.toString();
    }

    @Override
    public Revision getRevision() {
        return fRevision;
    }

    @Override
    public LocalStatus getLocalStatus() {
        return fLocalStatus;
    }

    @Override
    public boolean hasLock() {
        return fCheckedOut;
    }

    @Override
    public Collection<FileProperty> getProperties() {
        return Collections.unmodifiableCollection(fFileProperties);
    }
}

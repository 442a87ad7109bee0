/*
 * Gives a file's configuration-management state as adapter status queries return it and file
 * actions check it: its revision, local status, lock and properties.
 */
package com.mathworks.cmlink.util.internalapi;

import com.mathworks.cmlink.api.FileProperty;
import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.api.Revision;

import java.util.Collection;

public interface InternalFileState {
    public Revision getRevision();
    public LocalStatus getLocalStatus();
    public boolean hasLock();

    public Collection<FileProperty> getProperties();
}

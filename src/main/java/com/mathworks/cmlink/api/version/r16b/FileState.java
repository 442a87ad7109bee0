/*
 * Reports one file's Revision, LocalStatus, lock flag and FileProperty collection, as CMAdapter's
 * state queries return them.
 */
package com.mathworks.cmlink.api.version.r16b;

import com.mathworks.cmlink.api.FileProperty;
import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.api.Revision;

import java.util.Collection;

public interface FileState {
    Revision getRevision();

    LocalStatus getLocalStatus();

    boolean hasLock();

    Collection<FileProperty> getProperties();
}

/*
 * Per-file snapshot pairing a Revision and a LocalStatus with a lock flag.
 */
package com.mathworks.cmlink.api;

public interface FileState {
    Revision getRevision();

    LocalStatus getLocalStatus();

    boolean hasLock();
}

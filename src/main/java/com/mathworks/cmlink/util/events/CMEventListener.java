package com.mathworks.cmlink.util.events;

import java.io.File;
import java.util.Collection;

public interface CMEventListener {

    /**
     * Signals that the status and content of any file may have changed.
     */
    void allFileStatusAndContentChanged();

    /**
     * Only the listed files need refreshing, unlike allFileStatusAndContentChanged.
     */
    void fileStatusChanged(Collection<File> filesAffected);
    
    void fileContentChanged(Collection<File> filesAffected);

}

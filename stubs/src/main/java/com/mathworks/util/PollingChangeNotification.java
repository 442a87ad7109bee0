// Stand-in for MATLAB's com.mathworks.util library: the folder whose polling found changes, and
// the entries of it that were added, removed or modified since the previous poll.
package com.mathworks.util;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class PollingChangeNotification {
    private final Path fFolderChanged;
    private final Collection<Path> fListOfChangedFiles;

    public PollingChangeNotification(Path folderChanged, Collection<Path> changedFiles) {
        fFolderChanged = folderChanged;
        fListOfChangedFiles = Collections.unmodifiableList(new ArrayList<Path>(changedFiles));
    }

    public Path getFolderChanged() {
        return fFolderChanged;
    }

    public Collection<Path> getfListOfChangedFiles() {
        return fListOfChangedFiles;
    }

    @Override
    public String toString() {
        return "PollingChangeNotification[" + fFolderChanged + ": " + fListOfChangedFiles + "]";
    }
}

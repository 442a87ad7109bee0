/*
 * Exposes a change set's changed entries, root path, path delimiter, and conversion of paths to
 * files.
 */
package com.mathworks.cmlink.util.differencing.changeset;

import java.io.File;
import java.util.Collection;

public interface ChangeSet {
    Collection<ChangeSetEntry> getChanges();
    String getPathDelimiter();  
    String getRootPath();       
    File convert(String path); 
}

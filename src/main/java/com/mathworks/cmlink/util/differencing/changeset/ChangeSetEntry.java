/*
 * Describes one changed path, whether it is a file, and its change type.
 */
package com.mathworks.cmlink.util.differencing.changeset;

import com.mathworks.toolbox.cmlinkutils.types.ChangeType;

public interface ChangeSetEntry {
    String getPath(); 
    boolean isFile();           
    ChangeType getChangeType(); 
}

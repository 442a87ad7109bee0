/*
 * A revision that can also supply its change set, which may fail with a configuration management
 * exception.
 */
package com.mathworks.cmlink.util.differencing.changeset;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.Revision;

public interface ChangeSetRevision extends Revision {
    ChangeSet getChangeset() throws ConfigurationManagementException;
}

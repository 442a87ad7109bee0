package com.mathworks.cmlink.implementations.svnkitintegration.revision;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.Revision;

import java.io.File;
import java.util.Collection;

/**
 * A means of getting past the modifications data out of SVN
 */
public interface SVNLogGenerator {
    /**
     * Returns the revisions that touched the given file, as read from the SVN log.
     */
    Collection<Revision> getRevisionsForFile(File file) throws ConfigurationManagementException;
}

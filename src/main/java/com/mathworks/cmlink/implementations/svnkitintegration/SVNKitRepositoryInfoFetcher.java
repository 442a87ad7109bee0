/*
 * Runs one status query per file up front and keeps each result under the file's absolute path.
 * Later lookups for the repository URL, the revision or the full status then read from this map
 * instead of querying again. Construction either records every file or throws on the first
 * failure, so no instance exists with a partial map.
 */
package com.mathworks.cmlink.implementations.svnkitintegration;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.svncore.SVNCoreFileLocation;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;

import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNStatus;
import org.tmatesoft.svn.core.wc.SVNStatusClient;

/**
 * Convenience class for mapping files to the corresponding status from SVNKit API.
 */
public class SVNKitRepositoryInfoFetcher {
    
    /**
     * Keyed by File.getAbsolutePath(), so a lookup must pass a File that resolves to the same
     * absolute path as the one given to the constructor.
     */
    private final HashMap<String, SVNStatus> fStatuses = new HashMap<String, SVNStatus>();

    public SVNKitRepositoryInfoFetcher(final Collection<File> files,
                                       final SVNStatusClient statusClient)
        throws ConfigurationManagementException {
        
        for (File file : files) {
            try {
                // A false second argument asks SVNKit for the working-copy status only, without
                // contacting the repository.
                SVNStatus currentFileStatus = statusClient.doStatus(file, false);
                fStatuses.put(file.getAbsolutePath(), currentFileStatus);
            }
            catch (SVNException ex) {
                // The first failing file stops the loop; its absolute path and the SVNKit message
                // become the arguments of the resource key in the thrown exception.
                throw new SVNKitException(ex, "file.status.doStatusException",
                                          file.getAbsolutePath(),
                                          ex.getMessage());
            }  
        }
    }

    public SVNCoreFileLocation getRepositoryLocation(File file)
        throws ConfigurationManagementException {
        String filePath = file.getAbsolutePath();
        SVNStatus fileStatus = fStatuses.get(filePath);
        // The stored status URL is turned into its decoded string form, so the location holds the
        // readable path and not the escaped URL form.
        String toString = fileStatus.getURL().toDecodedString();
        // The directory flag comes from the file system at call time, not from the stored status.
        SVNCoreFileLocation loc =
                new SVNCoreFileLocation(toString, file.isDirectory());
        return loc;
    }
    
    public SVNRevision getRevision(File file) {
        SVNStatus status = fStatuses.get(file.getAbsolutePath());
        return status.getRevision();
    }

    public SVNStatus getStatus(File file) {
        SVNStatus status = fStatuses.get(file.getAbsolutePath());
        return status;
    }
}

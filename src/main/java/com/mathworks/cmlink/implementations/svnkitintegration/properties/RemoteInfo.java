/*
 * Exposes the repository root URL, the remote URL and the repository-relative path from one SVN
 * status. Both URLs are decoded into readable strings on each call.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.properties;

import org.tmatesoft.svn.core.wc.SVNStatus;

public class RemoteInfo {
    private final SVNStatus fStatus;

    public RemoteInfo(SVNStatus status) {
        fStatus = status;
    }
    
    public String getRootURL() {
        return fStatus.getRepositoryRootURL().toDecodedString();
    }
    
    public String getRemoteURL() {
        return fStatus.getRemoteURL().toDecodedString();
    }
    
    public String getRelativePath() {
        return fStatus.getRepositoryRelativePath();
    }
}

/*
 * A directory node in the lock tree, identified by its delimited path and, when grouping by user,
 * by the lock owner. getParent walks up the path. At the top it yields a per-user
 * SVNLockedUserRoot, or the shared ungrouped root when there is no user. The user is part of
 * equality and of the UUID, so one directory appears separately under each owner.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.locks.model;

import com.mathworks.cmlink.util.tree.DelimitedPath;
import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntry;

public class SVNLockedFileParentPath implements PathEntry<String> {
    private final DelimitedPath fDiffPath;
    private final String fUser;

    public SVNLockedFileParentPath(String svnLocation, String user) {
        fDiffPath = new DelimitedPath(svnLocation);
        fUser = user;
    }

    public PathEntry<String> getParent() {
        String parent = fDiffPath.getParent();
        // A null or empty parent means the top of the path has been reached.
        if (parent != null && ! parent.isEmpty()) {
            return new SVNLockedFileParentPath(parent, fUser);
        } else {
            return fUser==null? new SVNLockedFileParentPath("", null): new SVNLockedUserRoot(fUser);
        }
    }

    public String getName() {
        return fDiffPath.getName();
    }

    public boolean isParent() {
        return true;
    }

    public String getRawPath() {
        String parent = fDiffPath.getParent();
        return parent + "/" + fDiffPath.getName();
    }

    public String getUUID() {
        // A raw path R gives "R:p" without a user and "R:pu:l" for user u, keeping grouped and
        // ungrouped nodes distinct.
        return getRawPath() + ":p" + (fUser==null?"":fUser+":l");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match means an SVNLockedUserRoot never equals a plain parent node with the
        // same path and user.
        if (o == null || getClass() != o.getClass()) return false;

        SVNLockedFileParentPath that = (SVNLockedFileParentPath) o;

        if (fDiffPath != null ? !fDiffPath.equals(that.fDiffPath) : that.fDiffPath != null) return false;
        return fUser != null ? fUser.equals(that.fUser) : that.fUser == null;
    }

    @Override
    public int hashCode() {
        int result = fDiffPath != null ? fDiffPath.hashCode() : 0;
        result = 31 * result + (fUser != null ? fUser.hashCode() : 0);
        return result;
    }
}

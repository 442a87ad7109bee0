/*
 * The top node for one lock owner when grouping by user. Its parent is the ungrouped root, so
 * every user node sits under one shared root.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.locks.model;

import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntry;

public class SVNLockedUserRoot extends SVNLockedFileParentPath {
    private final String fUser;

    public SVNLockedUserRoot(String user) {
        super("", user);
        fUser = user;
    }

    public String getUser() {
        return fUser;
    }

    public PathEntry<String> getParent() {
        return new SVNLockedFileParentPath("", null);
    }
}

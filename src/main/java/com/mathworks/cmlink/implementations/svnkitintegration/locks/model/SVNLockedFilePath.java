/*
 * A leaf node for one lock, holding the lock, whether the working copy also holds it, and its path
 * relative to the repository root. When grouping is on, the owner is carried into the parent
 * chain. The first parent is computed by SVNLockedFileParentPath from the file's own path.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.locks.model;

import com.mathworks.cmlink.util.tree.DelimitedPath;
import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntry;

import org.tmatesoft.svn.core.SVNLock;

public class SVNLockedFilePath implements PathEntry<String> {
    private final String fPath;
    private final String fUser;
    private final SVNLock fLock;
    private final boolean fLocal;

    SVNLockedFilePath(SVNLock lock, String rootRepository, boolean local, boolean groupByUser) {
        fPath = extractPath(lock, rootRepository);
        fLock = lock;
        fLocal = local;
        // Null when not grouping, so the parent chain ends at the shared root instead of a user
        // root.
        fUser = groupByUser ? fLock.getOwner() : null;
    }

    SVNLockedFilePath(SVNLock lock, String repositoryLocation, boolean local) {
        this(lock, repositoryLocation, local, false);
    }

    private static String extractPath(SVNLock lock, String rootRepository) {
        final String repoPath = lock.getPath();
        final int repositoryStart = rootRepository.length();
        // Assumes the lock path starts with rootRepository. For a root of /repo and a lock path of
        // /repo/a.m, this yields /a.m.
        return repoPath.substring(repositoryStart);
    }

    public SVNLock getLock() {
        return fLock;
    }

    public boolean getLocal() {
        return fLocal;
    }

    public PathEntry<String> getParent() {
        return new SVNLockedFileParentPath(fPath, fUser).getParent();
    }

    public String getName() {
        DelimitedPath fPathDelimitedPath = new DelimitedPath(fPath);

        return fPathDelimitedPath.getName();
    }

    public boolean isParent() {
        return false;
    }

    public String getRawPath() {
        return fPath;
    }

    public String getUUID() {
        // The ":f" suffix separates a file from a directory node with the same raw path, which
        // uses ":p".
        return getRawPath() + ":f";
    }
}

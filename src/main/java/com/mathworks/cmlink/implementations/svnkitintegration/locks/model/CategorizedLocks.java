package com.mathworks.cmlink.implementations.svnkitintegration.locks.model;

import com.mathworks.cmlink.api.ConfigurationManagementException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import org.tmatesoft.svn.core.SVNLock;

/**
 * Categorize locks into local, remote and stale collections.
 */
public class CategorizedLocks
{
    private final Collection<SVNLock> fLocalLocks;
    private final Collection<SVNLock> fRemoteLocks;
    private final Collection<SVNLock> fStaleLocks;

    private CategorizedLocks(final Collection<SVNLock> localSVNLocks, final Collection<SVNLock> remoteSVNLocks,
                             final Collection<SVNLock> staleSVNLocks)
    {
        fLocalLocks = localSVNLocks;
        fRemoteLocks = remoteSVNLocks;
        fStaleLocks = staleSVNLocks;
    }

    /**
     * Categorize locks into local, remote and stale.
     * @param allLocks All locks that exist in the repository - both local and remote
     * @throws com.mathworks.cmlink.api.ConfigurationManagementException
     */
    public static CategorizedLocks categorize(final Collection<SVNLock> allLocks,
                                              final SVNKitLockManager lockManager)
            throws ConfigurationManagementException
    {
        // The categories can overlap: stale is computed from all locks independently, so a local
        // or remote lock can also be stale.
        Collection<SVNLock> localLocks = new ArrayList<SVNLock>();

        // A set, so duplicate locks collapse here, while the stale list keeps them.
        Collection<SVNLock> remoteLocks = new HashSet<SVNLock>(allLocks);
        localLocks.addAll(lockManager.getLocalLocks(allLocks));

        //check for stale locks
        Collection<SVNLock> activeRepositoryLocks = new HashSet<SVNLock>();
        activeRepositoryLocks.addAll(lockManager.getRepositoryLocks());

        // Remote means every lock the manager did not report as local; removal uses the locks' own
        // equals and hashCode.
        remoteLocks.removeAll(localLocks);

        Collection<SVNLock> staleLocks = new ArrayList<SVNLock>(allLocks);
        // Stale locks are those no longer among the repository's current locks.
        staleLocks.removeAll(activeRepositoryLocks);

        return new CategorizedLocks(localLocks, remoteLocks, staleLocks);
    }

    /**
     * @return SVNLocks that SVNKitLockManager did not find as being part of working copies
     */
    public Collection<SVNLock> remoteLocks()
    {
        return fRemoteLocks;
    }

    public Collection<SVNLock> localLocks()
    {
        return fLocalLocks;
    }

    public Collection<SVNLock> staleLocks()
    {
        return fStaleLocks;
    }
}

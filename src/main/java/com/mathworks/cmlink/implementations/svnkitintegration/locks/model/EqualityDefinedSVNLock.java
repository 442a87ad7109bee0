/*
 * A lock copy whose equality depends only on path, owner and creation date. This lets lock
 * collections be compared and subtracted by those fields.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.locks.model;

import java.util.Date;

import org.tmatesoft.svn.core.SVNLock;

/**
 * Defines equality on path, owner and creation date.
 */
public class EqualityDefinedSVNLock extends SVNLock
{
    
    private EqualityDefinedSVNLock(final String path, final String id, final String owner, final String comment,
                                   final Date creationDate, final Date expirationDate)
    {
        super(path, id, owner, comment, creationDate, expirationDate);
    }
    
    /**
     * Copies all six fields from the given lock into the new instance. Both sides of a comparison
     * must be wrapped, because equals rejects any object that is not an EqualityDefinedSVNLock.
     */
    public static SVNLock newInstance(SVNLock lock)
    {
        return new EqualityDefinedSVNLock(lock.getPath(), lock.getID(), lock.getOwner(), lock.getComment(),
                                          lock.getCreationDate(), lock.getExpirationDate());
    }
    
    public boolean equals(Object o)
    {
        if(this == o) return true;
        if(!(o instanceof EqualityDefinedSVNLock)) return false;

        EqualityDefinedSVNLock svnLock = (EqualityDefinedSVNLock) o;

        // Each comparison is null-safe, so two null paths, owners or dates count as equal. The id,
        // comment and expiration date never affect equality.
        if(getPath() != null ? !getPath().equals(svnLock.getPath()) : svnLock.getPath() != null) return false;
        if(getOwner() != null ? !getOwner().equals(svnLock.getOwner()) : svnLock.getOwner() != null) return false;
        if(getCreationDate() != null ? !getCreationDate().equals(svnLock.getCreationDate()) : svnLock.getCreationDate() != null) return false;

        return true;
    }

    /**
     * The hash comes from the path alone. Locks that are equal share a path and so share a hash,
     * while locks that differ only in owner or date land in the same bucket.
     */
    public int hashCode()
    {
        int result = getPath() != null ? getPath().hashCode() : 0;
        result = 31 * result + (getPath() != null ? getPath().hashCode() : 0);
        result = 31 * result + (getPath() != null ? getPath().hashCode() : 0);
        return result;
    }
}

/*
 * Volatile cancellation flag for SVNKit operations: cancel sets it, and the next checkCancelled
 * clears it and throws SVNCancelException, so a cancel is consumed by the first check that sees
 * it.
 */
package com.mathworks.cmlink.implementations.svnkitintegration;

import org.tmatesoft.svn.core.SVNCancelException;

public class SVNKitCanceller implements Cancellable
{
    private volatile boolean fCancelled = false;

    public void checkCancelled() throws SVNCancelException
    {
        if (fCancelled)
        {
            reset();
            throw new SVNCancelException();
        }
    }

    public void cancel()
    {
        fCancelled = true;
    }

    public void reset()
    {
        fCancelled = false;
    }

    public boolean isCancelled()
    {
        return fCancelled;
    }
}

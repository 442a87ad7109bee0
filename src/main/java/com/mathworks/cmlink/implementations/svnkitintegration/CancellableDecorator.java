/*
 * Forwards every Cancellable call unchanged to a delegate. Subclasses override single methods to
 * add behaviour around the forwarded call, as PersistentCancellable does with cancel, reset and
 * isCancelled.
 */
package com.mathworks.cmlink.implementations.svnkitintegration;

import org.tmatesoft.svn.core.SVNCancelException;

public class CancellableDecorator implements Cancellable
{
    private final Cancellable fDelegateCancellable;

    public CancellableDecorator(final Cancellable delegateCancellable)
    {
        fDelegateCancellable = delegateCancellable;
    }

    @Override
    public void checkCancelled() throws SVNCancelException
    {
        fDelegateCancellable.checkCancelled();
    }

    @Override
    public void cancel()
    {
        fDelegateCancellable.cancel();
    }

    @Override
    public void reset()
    {
        fDelegateCancellable.reset();
    }

    @Override
    public boolean isCancelled()
    {
        return fDelegateCancellable.isCancelled();
    }
}

/*
 * Keeps its own cancelled flag: cancel and reset first forward to the delegate, then set or clear
 * the flag. isCancelled answers from this flag alone, while checkCancelled still goes to the
 * delegate.
 */
package com.mathworks.cmlink.implementations.svnkitintegration;

public class PersistentCancellable extends CancellableDecorator
{
    /**
     * volatile so that a cancel on one thread is seen by isCancelled on another.
     */
    private volatile boolean fIsCancelled = false;

    public PersistentCancellable(final Cancellable delegateCancellable)
    {
        super(delegateCancellable);
    }

    @Override
    public boolean isCancelled()
    {
        return fIsCancelled;
    }

    @Override
    public void reset()
    {
        super.reset();
        fIsCancelled = false;
    }

    @Override
    public void cancel()
    {
        super.cancel();
        fIsCancelled = true;
    }
}

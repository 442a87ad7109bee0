/*
 * Adapts a shared AtomicBoolean to the Cancellable interface: cancel sets the flag to true and
 * nothing here resets it, so anything polling the same flag sees the cancellation.
 */
package com.mathworks.cmlink.implementations.git.event;

import com.mathworks.toolbox.shared.computils.progress.Cancellable;

import java.util.concurrent.atomic.AtomicBoolean;

public class AtomicBooleanCancellable implements Cancellable
{
    private final AtomicBoolean fAtomicBoolean;

    public AtomicBooleanCancellable(AtomicBoolean atomicBoolean)
    {
        fAtomicBoolean = atomicBoolean;
    }

    public void cancel()
    {
        fAtomicBoolean.set(true);
    }
}

// Stand-in for MathWorks' computils library (com.mathworks.toolbox.shared.computils), not the real library.
// Any one thread, always the same: the first thread to ask is the only one allowed afterwards.
package com.mathworks.toolbox.shared.computils.confinement.predicates;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

public class ThreadConfined implements BooleanSupplier {
    private final AtomicReference<Thread> fOwner = new AtomicReference<Thread>();

    @Override
    public boolean getAsBoolean() {
        Thread current = Thread.currentThread();
        return fOwner.compareAndSet(null, current) || fOwner.get() == current;
    }
}

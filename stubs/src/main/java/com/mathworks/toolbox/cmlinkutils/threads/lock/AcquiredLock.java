// Stand-in for MathWorks' cmlinkutils library (com.mathworks.toolbox.cmlinkutils), not the real library.
// A lock held until close(), for use in try-with-resources.
package com.mathworks.toolbox.cmlinkutils.threads.lock;

import java.util.concurrent.locks.Lock;

public class AcquiredLock implements AutoCloseable {
    private final Lock fLock;
    private boolean fReleased = false;

    private AcquiredLock(Lock lock) {
        fLock = lock;
    }

    public static AcquiredLock take(Lock lock) {
        lock.lock();
        return new AcquiredLock(lock);
    }

    @Override
    public void close() {
        if (!fReleased) {
            fReleased = true;
            fLock.unlock();
        }
    }
}

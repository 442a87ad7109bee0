/*
 * Tracks each in-flight refresh with its own latch so that waitForAllUpdatesToFinish can block
 * until those refreshes end. Once markStopped is called, refresh calls return immediately and all
 * pending latches are opened, releasing any waiters.
 */
package com.mathworks.cmlink.management.cache;

import com.mathworks.cmlink.api.ConfigurationManagementException;

import java.io.File;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

public class BlockingCmStatusCache extends CmStatusCacheDecorator {
    /**
     * The copy-on-write list gives iterators a snapshot. A waiter therefore awaits only the
     * refreshes registered when its loop began, while new refreshes can add latches concurrently.
     */
    private final Collection<CountDownLatch> fLatches = new CopyOnWriteArrayList<>();
    private volatile boolean fStopped;

    public BlockingCmStatusCache(CmStatusCache aDecorated) {
        super(aDecorated);
    }

    @Override
    public void refresh() throws ConfigurationManagementException {
        if (fStopped) {
            return;
        }

        // Try-with-resources closes the latch even when the delegate throws, so waiters are never
        // left blocked by a failed refresh.
        try (BlockingEntity block = new BlockingEntity()) {
            super.refresh();
        }
    }

    @Override
    public void refresh(Collection<File> aFiles) throws ConfigurationManagementException {
        if (fStopped) {
            return;
        }

        try (BlockingEntity block = new BlockingEntity()) {
            super.refresh(aFiles);
        }
    }

    @Override
    public void refresh(File aFile) throws ConfigurationManagementException {
        if (fStopped) {
            return;
        }

        try (BlockingEntity block = new BlockingEntity()) {
            super.refresh(aFile);
        }
    }

    @Override
    public void refreshRepositoryData() throws ConfigurationManagementException {
        if (fStopped) {
            return;
        }

        try (BlockingEntity block = new BlockingEntity()) {
            super.refreshRepositoryData();
        }
    }

    @Override
    public void refreshRepositoryData(Collection<File> aFiles) throws ConfigurationManagementException {
        if (fStopped) {
            return;
        }

        try (BlockingEntity block = new BlockingEntity()) {
            super.refreshRepositoryData(aFiles);
        }
    }

    @Override
    public void waitForAllUpdatesToFinish() {
        waitForCurrentLatchSetToOpen();
    }

    @Override
    public void markStopped() {
        // The delegate is stopped first. Then the flag is set before the latches are opened, so a
        // waiter that wakes up sees fStopped and returns instead of awaiting the next latch.
        super.markStopped();
        fStopped = true;
        openAllLatches();
    }

    private void openAllLatches() {
        for (CountDownLatch latch : fLatches) {
            latch.countDown();
        }
    }

    private void waitForCurrentLatchSetToOpen() {
        try {
            for (CountDownLatch latch : fLatches) {
                if (fStopped) {
                    return;
                }
                latch.await();
            }
        } catch (InterruptedException aEx) {
            // Restores the interrupt flag so callers can still detect the interruption, since this
            // method does not throw InterruptedException.
            Thread.currentThread().interrupt();
        }
    }

    private class BlockingEntity implements AutoCloseable {
        private final CountDownLatch fCountDownLatch;

        public BlockingEntity() {
            // We don't want to block if we're stopped
            fCountDownLatch = new CountDownLatch(fStopped ? 0 : 1);
            if (!fStopped) {
                fLatches.add(fCountDownLatch);
            }
        }

        @Override
        public void close() {
            // The latch is opened before removal, so a waiter that took a snapshot containing it
            // still wakes up.
            fCountDownLatch.countDown();
            fLatches.remove(fCountDownLatch);
        }
    }
}

package com.mathworks.cmlink.management.pool;

import com.mathworks.toolbox.cmlinkutils.threads.lock.AcquiredLock;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Records folders that have had their first automatic refresh. A folder counts as covered when it
 * lies under any recorded path.
 */
public class AutoRefreshedRecord {
    private final Collection<Path> fAutoRefreshed = new ArrayList<>();
    private final ReentrantReadWriteLock fLock = new ReentrantReadWriteLock();

    /**
     * Check if the folder given needs a first automatic refresh or not.
     */
    boolean canAutoRefresh(File folder) {
        Path path = folder.toPath();
        try (AcquiredLock lock = AcquiredLock.take(fLock.readLock())) {
            if (!checkEntries(path)) {
                return false;
            }
        }

        // The read lock is released before the write lock is taken, since a ReentrantReadWriteLock
        // read lock cannot be upgraded to a write lock.
        try (AcquiredLock otherLock = AcquiredLock.take(fLock.writeLock())) {
            //Check again, since we've had the opportunity for another thread to sneak in...
            if (!checkEntries(path)) {
                return false;
            }

            insert(path);
            return true;
        }
    }

    private boolean checkEntries(Path path) {
        return !fAutoRefreshed.stream().anyMatch(entry -> path.startsWith(entry));
    }

    private void insert(Path path) {
        Collection<Path> toRemove = new ArrayList<>();

        //Remove any which are redundant...
        for (Path entry : fAutoRefreshed) {
            // An entry under the new path is covered by it, so nested entries are dropped. For
            // example, recording /a removes /a/b.
            if (entry.startsWith(path)) {
                toRemove.add(entry);
            }
        }

        fAutoRefreshed.removeAll(toRemove);

        fAutoRefreshed.add(path);
    }
}

/*
 * Holds the file-state cache and the "is latest" map behind one read-write lock, and applies
 * transactions under the write lock. Keys are normalised with createCaseInsensitiveFile on both
 * insert and lookup. Each file update also rebuilds a set of change-set candidates and clears the
 * memoised ignored and not-ignored directories. For a file missing from the cache, lookups return
 * a synthetic IGNORED state when an ancestor below the cache root is cached as IGNORED.
 */
package com.mathworks.cmlink.management.cache.transaction;

import com.mathworks.cmlink.api.FileProperty;
import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.management.cache.CmStatusCacheQueries;
import com.mathworks.cmlink.util.internalapi.InternalFileState;
import com.mathworks.cmlink.util.status.ImmutableFileState;
import com.mathworks.toolbox.cmlinkutils.threads.lock.AcquiredLock;
import com.mathworks.toolbox.shared.computils.file.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class TransactionBasedCache implements CmStatusCacheQueries {
    private final Map<File, InternalFileState> fFileStateCache = new HashMap<>();
    /**
     * These two sets are synchronized because isIgnored adds to them while holding only the read
     * lock, so several readers may write to them at once.
     */
    private final Collection<File> fNotIgnoredDirectories;
    private final Collection<File> fIgnoredDirectories;
    private final Lock fReadLock, fWriteLock;
    /**
     * A plain HashMap, so every access goes through fReadLock or fWriteLock.
     */
    private final HashMap<File, Boolean> fIsLatest;
    private final File fCacheRoot;
    /**
     * Replaced as a whole rather than modified, and volatile, so a reader sees either the old set
     * or the new one.
     */
    private volatile Collection<File> fChangeSetFileCache;

    public TransactionBasedCache(File cacheRoot) {
        fCacheRoot = cacheRoot;

        fChangeSetFileCache = new HashSet<>();
        fNotIgnoredDirectories = Collections.synchronizedSet(new HashSet<File>());
        fIgnoredDirectories = Collections.synchronizedSet(new HashSet<File>());

        fIsLatest = new HashMap<>();

        final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
        fReadLock = rwl.readLock();
        fWriteLock = rwl.writeLock();
    }

    public void insertUpdateIntoCache(FileUpdateTransaction updateTransaction) {
        try (AcquiredLock ignored = AcquiredLock.take(fWriteLock)) {
            // Cached directories were derived from earlier states, and the new states may change
            // which directories are IGNORED, so both memo sets are emptied.
            fNotIgnoredDirectories.clear();
            fIgnoredDirectories.clear();
            // Invalidated entries are removed before the new states are added, so a folder update
            // leaves no stale files under its root.
            Collection<File> invalidatedEntries = updateTransaction.getInvalidatedEntries(fFileStateCache.keySet());
            for (File f : invalidatedEntries) {
                fFileStateCache.remove(f);
            }
            for (Map.Entry<File, InternalFileState> entry : updateTransaction.newStates().entrySet()) {
                fFileStateCache.put(FileUtil.createCaseInsensitiveFile(entry.getKey()), entry.getValue());
            }
            // Called while the write lock is still held; the lock is reentrant, so the nested take
            // in the method succeeds.
            populateModifiedChangeSetCache();
        }
    }

    private void populateModifiedChangeSetCache() {
        try (AcquiredLock ignored = AcquiredLock.take(fWriteLock)) {
            Set<File> modifiedFiles = new HashSet<>();
            for (Map.Entry<File, InternalFileState> e : fFileStateCache.entrySet()) {
                File path = e.getKey();
                InternalFileState state = e.getValue();
                if (state == null) {
                    continue;
                }
                LocalStatus localStatus = state.getLocalStatus();
                // Candidates are files whose status reports includeInChangeSet; getChangeset
                // filters them again.
                if (localStatus != null && localStatus.includeInChangeSet()) {
                    modifiedFiles.add(path);
                }
            }
            fChangeSetFileCache = modifiedFiles;
        }
    }

    @Override
    public Collection<File> getKnownFiles() {
        try (AcquiredLock ignored = AcquiredLock.take(fReadLock)) {
            return new ArrayList<>(fFileStateCache.keySet());
        }
    }

    /**
     * Keeps a candidate when any of its properties is a modification, or when its status is
     * neither UNKNOWN nor NOT_UNDER_CM.
     */
    @Override
    public Collection<File> getChangeset() {
        try (AcquiredLock ignored = AcquiredLock.take(fReadLock)) {
            Collection<File> set = new HashSet<>();
            for (File file : fChangeSetFileCache) {
                final InternalFileState state = getFileState(file);
                if (hasModifiedStatus(state) || hasModifiedProperties(state)) {
                    set.add(file);
                }
            }
            return set;
        }
    }

    private static boolean hasModifiedProperties(InternalFileState state) {
        final LocalStatus localStatus = state.getLocalStatus();
        return (localStatus != LocalStatus.UNKNOWN) && (localStatus != LocalStatus.NOT_UNDER_CM);
    }

    private static boolean hasModifiedStatus(InternalFileState state) {
        Collection<? extends FileProperty> fileProperties = state.getProperties();
        for (FileProperty prop : fileProperties) {
            if (prop.isModification()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public InternalFileState getFileState(File file) {
        // Normalised the same way as keys on insert, so lookups that differ only in case match.
        file = FileUtil.createCaseInsensitiveFile(file);
        try (AcquiredLock ignored = AcquiredLock.take(fReadLock)) {
            final InternalFileState state = fFileStateCache.get(file);
            if (state == null) {
                if (isIgnored(file)) {
                    // A missing file under an ignored ancestor is reported as IGNORED instead of
                    // null.
                    return (InternalFileState) new ImmutableFileState(LocalStatus.IGNORED);
                }
                return null;
            } else {
                return state;
            }
        }
    }

    /**
     * Entries are added or overwritten, never removed, so a flag for a file absent from this
     * update is kept.
     */
    public void insertIntoRepositoryCache(RepositoryUpdateTransaction updateTransaction) {
        try (AcquiredLock ignored = AcquiredLock.take(fWriteLock)) {
            for (Map.Entry<File, Boolean> e : updateTransaction.isLatesUpdates().entrySet()) {
                fIsLatest.put(FileUtil.createCaseInsensitiveFile(e.getKey()), e.getValue());
            }
        }
    }

    public void wipeRepositoryData() {
        try (AcquiredLock ignored = AcquiredLock.take(fWriteLock)) {
            fIsLatest.clear();
        }
    }

    public void wipeRepositoryData(Collection<File> files) {
        try (AcquiredLock ignored = AcquiredLock.take(fWriteLock)) {
            for (File file : files) {
                fIsLatest.remove(FileUtil.createCaseInsensitiveFile(file));
            }
        }
    }

    /**
     * Walks up from the parent toward the cache root and stops at the first ancestor memoised as
     * ignored or not ignored, or cached as IGNORED. The root itself is never examined, and for a
     * file outside the root the walk goes on until getParentFile returns null. Example: with
     * /r/build cached as IGNORED and root /r, the file /r/build/out/x.o checks /r/build/out, then
     * finds /r/build and memoises it as ignored.
     */
    private boolean isIgnored(File file) {
        if (file == null) {
            return false;
        }
        File parent = file.getParentFile();
        final File root = FileUtil.createCaseInsensitiveFile(fCacheRoot);
        try (AcquiredLock ignored = AcquiredLock.take(fReadLock)) {
            while (parent != null && !parent.equals(root)) {
                if (fIgnoredDirectories.contains(parent)) {
                    return true;
                }
                if (fNotIgnoredDirectories.contains(parent)) {
                    return false;
                }
                final InternalFileState parentState = fFileStateCache.get(parent);
                if (parentState != null && parentState.getLocalStatus() == LocalStatus.IGNORED) {
                    fIgnoredDirectories.add(parent);
                    return true;
                }
                parent = parent.getParentFile();
            }
            // Only the immediate parent is memoised as not ignored, so later files in the same
            // folder return false at the first step.
            fNotIgnoredDirectories.add(file.getParentFile());
        }
        return false;
    }

    /**
     * Returns null when no flag is stored for the file, including after a wipe.
     */
    @Override
    public Boolean isLatest(File file) {
        try (AcquiredLock ignored = AcquiredLock.take(fReadLock)) {
            return fIsLatest.get(FileUtil.createCaseInsensitiveFile(file));
        }
    }

    /**
     * A shallow copy: the map is new, but the state objects are shared with the cache.
     */
    public Map<File, InternalFileState> copyFileStateCache() {
        try (AcquiredLock ignored = AcquiredLock.take(fReadLock)) {
            Map<File, InternalFileState> map = new HashMap<>();
            map.putAll(fFileStateCache);
            return map;
        }
    }
}

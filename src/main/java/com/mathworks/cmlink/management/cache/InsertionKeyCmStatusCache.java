/*
 * Keeps a CM status cache current by computing local-status and repository-status updates on an
 * executor and writing each one into the cache only if no newer update of the same kind has
 * already been written. Every refresh takes a number from an InsertionKeyServer, builds its
 * transaction outside any lock, then takes the write lock and offers the number back through
 * useKey. A losing refresh either stops, because a newer folder refresh already covers its target,
 * or retries with a fresh number. Jobs run through runInNewThread, which tracks them in
 * fRunningJobs so that dispose can wait for them once markStopped has set the shared stop flag.
 */
package com.mathworks.cmlink.management.cache;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.TerminationListener;
import com.mathworks.cmlink.management.cache.transaction.CacheTransactionGenerator;
import com.mathworks.cmlink.management.cache.transaction.CmStatusCacheUpdateTransaction;
import com.mathworks.cmlink.management.cache.transaction.RepositoryUpdateTransaction;
import com.mathworks.cmlink.management.cache.transaction.TransactionManagingCmCache;
import com.mathworks.cmlink.util.CMExecutorService;
import com.mathworks.cmlink.util.events.EventBroadcastingCMAdapter;
import com.mathworks.toolbox.cmlinkutils.threads.lock.AcquiredLock;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeListFilter;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.NotEDT;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class InsertionKeyCmStatusCache extends TransactionManagingCmCache {

    /**
     * Local and repository updates are numbered by separate servers, so a local refresh never
     * makes a repository refresh lose, and the reverse.
     */
    private final InsertionKeyServer fLocalStatusInsertionKeyServer = new InsertionKeyServer();
    private final InsertionKeyServer fRemoteStatusInsertionKeyServer = new InsertionKeyServer();
    /**
     * Only the write half of the read-write lock is used, so it acts as one exclusive lock around
     * every useKey call and the cache insertion that follows it.
     */
    private final Lock fWriteLock;
    private final ExecutorService fCacheExecutor;
    /**
     * Copy-on-write, because the job's watcher task removes entries on executor threads while
     * waitForAllUpdatesToFinish iterates a copy.
     */
    private final Collection<Future<?>> fRunningJobs;
    private final EventBroadcastingCMAdapter fCMAdapter;
    private final CacheTransactionGenerator fCacheTransactionGenerator;
    private final File fCacheRoot;
    private final String fRootPath;

    /**
     * Volatile because executor threads read it when a queued job starts and again when a CM
     * exception arrives.
     */
    private volatile boolean fIsStopped = false;

    private InsertionKeyCmStatusCache(EventBroadcastingCMAdapter adapter, File root, ExecutorService cacheExecutor) {
        super(root);
        fCacheExecutor = cacheExecutor;
        fCacheRoot = root;
        fRootPath = fCacheRoot.getAbsolutePath();
        fWriteLock = new ReentrantReadWriteLock().writeLock();
        fRunningJobs = new CopyOnWriteArrayList<>();
        fCMAdapter = adapter;
        fCacheTransactionGenerator = new CacheTransactionGenerator(adapter);
    }

    /**
     * Subscribes the termination listener after construction; the constructor is private, so every
     * instance comes from here with the listener attached.
     */
    static public CmStatusCache newInstance(EventBroadcastingCMAdapter adapter, ApplicationInteractor interactor, File root, ExecutorService cacheExecutor) {
        InsertionKeyCmStatusCache cache = new InsertionKeyCmStatusCache(adapter, root, cacheExecutor);
        cache.handleCancelEvents(interactor);
        return cache;
    }

    /**
     * A termination from the interactor only cancels the generator's current work; unlike
     * markStopped, it leaves the stop flag unset, so later refreshes still run.
     */
    private void handleCancelEvents(ApplicationInteractor interactor) {
        TerminationListener o = new TerminationListener() {
            @Override
            public void terminate() {
                cmTerminateCalled();
            }
        };
        interactor.getTerminator().subscribe(o);
    }

    private void cmTerminateCalled() {
        fCacheTransactionGenerator.cancel();
    }

    @Override
    public void dispose() {
        // Stops first, so queued jobs that have not started return at once, then blocks until the
        // jobs already tracked have completed.
        super.dispose();
        turnOffUpdates();
    }

    @Override
    public void markStopped() {
        fIsStopped = true;
        fCacheTransactionGenerator.stop();
    }

    private void turnOffUpdates() {
        markStopped();
        waitForAllUpdatesToFinish();
    }

    @Override
    public void waitForAllUpdatesToFinish() {
        // Waits only for jobs tracked at this moment; jobs submitted after the copy is taken are
        // not awaited.
        Collection<Future<?>> jobs = new ArrayList<>();
        jobs.addAll(fRunningJobs);

        for (Future<?> job : jobs) {
            try {
                job.get();
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of swallowing it, so the caller can still
                // see the interruption.
                Thread.currentThread().interrupt();
            } catch (ExecutionException ignored) {
                // Don't care what happened - only that the job finished
            }
        }
    }

    /**
     * Submits the work plus a second watcher task on the same executor; the watcher blocks on the
     * work's future and then drops it from fRunningJobs whether it succeeded or failed.
     */
    private Future<?> runInNewThread(final ExceptionThrowingRunnable r) {
        final Future<Void> future = fCacheExecutor.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // A job queued before markStopped but started after it does nothing and completes
                // normally.
                if (fIsStopped) {
                    // If the cache is closed, we don't need to do anything.
                    return null;
                }
                try {
                    r.run();
                } catch (ConfigurationManagementException e) {
                    // A CM failure raised while the cache is being stopped is treated as a normal
                    // finish, so no caller sees it.
                    if (fIsStopped) {
                        // Once the cache is closed, exceptions from the CM system are ignored.
                        return null;
                    }
                    throw e;
                }
                return null;
            }
        });

        fCacheExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    future.get();
                } catch (Exception ignored) {
                    // We don't need to handle this, but we do need to make sure that the future is completed before calling remove.
                } finally {
                    fRunningJobs.remove(future);
                }
            }
        });

        // Added after both tasks are handed to the executor; the returned future lets blocking
        // callers wait on this exact job.
        fRunningJobs.add(future);

        return future;
    }

    private Collection<File> filterOutFilesNotInCacheRoot(Collection<File> files) {
        return ListTransformer.transform(files, new SafeListFilter<File>() {
            @Override
            public boolean accept(File object) {
                return isInCacheRoot(object);
            }
        });
    }

    private boolean isInCacheRoot(File file) {
        // Path.startsWith compares whole name elements, so with root /a/b the file /a/b/c.m is
        // inside but /a/bc/c.m is not.
        return file.getAbsoluteFile().toPath().startsWith(fRootPath);
    }

    @Override
    @ThreadCheck(access = NotEDT.class)
    public void refresh() throws ConfigurationManagementException {
        runBlockingCall(new ExceptionThrowingRunnable() {
            @Override
            public void run() throws ConfigurationManagementException {
                refreshInCallingThread();
            }
        });
    }

    /**
     * Blocks the calling thread until the job finishes; an ExecutionException is converted by
     * CMExecutorService, while failures and interrupts are dropped silently once the cache is
     * stopped.
     */
    private void runBlockingCall(ExceptionThrowingRunnable r) throws ConfigurationManagementException {
        try {
            runInNewThread(r).get();
        } catch (ExecutionException e) {
            if (!fIsStopped) {
                throw CMExecutorService.convert(e);
            }
        } catch (InterruptedException e) {
            if (!fIsStopped) {
                throw new ConfigurationManagementException(e);
            }
        }
    }

    private void refreshInCallingThread() throws ConfigurationManagementException {
        boolean done = false;
        while (!done) {
            // The number is taken before the transaction is built, so any refresh that begins
            // later gets a larger number and wins over this one.
            final int refreshKey = fLocalStatusInsertionKeyServer.generateKey();

            final CmStatusCacheUpdateTransaction update = fCacheTransactionGenerator.getUpdateTransactionFor(fCacheRoot);
            done = insertTransactionUsingKey(refreshKey, Type.FOLDER_REFRESH, fCacheRoot, update);
        }
    }

    @Override
    @ThreadCheck(access = NotEDT.class)
    public void refresh(final Collection<File> files) throws ConfigurationManagementException {
        runBlockingCall(new ExceptionThrowingRunnable() {
            @Override
            public void run() throws ConfigurationManagementException {
                refreshInCallingThread(files);
            }
        });
    }

    @Override
    public void refresh(final File folder) throws ConfigurationManagementException {
        runBlockingCall(new ExceptionThrowingRunnable() {
            @Override
            public void run() throws ConfigurationManagementException {
                refreshFolderInCallingThread(folder);
            }
        });
    }

    private void refreshFolderInCallingThread(File folder) throws ConfigurationManagementException {
        // Folders outside the cache root are ignored without starting any CM work.
        if (!isInCacheRoot(folder)) {
            return;
        }

        boolean done = false;
        while (!done) {
            final int refreshKey = fLocalStatusInsertionKeyServer.generateKey();
            final CmStatusCacheUpdateTransaction update = fCacheTransactionGenerator.getUpdateTransactionFor(folder);
            done = insertTransactionUsingKey(refreshKey, Type.FOLDER_REFRESH, folder, update);
        }
    }

    /**
     * Returns true when the refresh is finished, meaning it was inserted or is covered by a newer
     * folder refresh, and false when the caller must build a fresh transaction and retry.
     */
    private boolean insertTransactionUsingKey(int refreshKey, Type refreshType, File file, CmStatusCacheUpdateTransaction update) {
        try (AcquiredLock ignored = AcquiredLock.take(fWriteLock)) {
            final UsedKey usedKey = fLocalStatusInsertionKeyServer.useKey(refreshKey, refreshType, file);

            if (usedKey.wasSuccessful()) {
                insertUpdateIntoCache(update);
                return true;
            } else {
                // Purposeful switching on exact enum value
                if (!usedKey.getLastReturnedType().equals(Type.FOLDER_REFRESH)) {
                    // A newer partial refresh was accepted first; it may not cover what this
                    // refresh computed, so the caller retries with a new number.
                    return false;
                } else {
                    // A newer folder refresh covering this file makes this refresh unnecessary; otherwise retry.
                    final File lastUsedRoot = usedKey.getLastUsedRoot();

                    // For example, after a newer folder refresh of /r/src is accepted, a losing
                    // refresh of /r/src/util is finished, but a losing refresh of /r must retry.
                    return lastUsedRoot != null && file.getAbsoluteFile().toPath().startsWith(lastUsedRoot.getAbsoluteFile().toPath());
                }
            }
        }
    }

    private void refreshInCallingThread(Collection<File> files) throws ConfigurationManagementException {
        boolean done = false;
        // Filtered once, before the loop; if nothing lies under the root, no key is taken and no
        // CM call is made.
        final Collection<File> filteredFiles = filterOutFilesNotInCacheRoot(files);

        if (filteredFiles.isEmpty()) {
            return;
        }

        while (!done) {
            final int refreshKey = fLocalStatusInsertionKeyServer.generateKey();
            final CmStatusCacheUpdateTransaction update = fCacheTransactionGenerator.getUpdateTransactionFor(filteredFiles);
            // The cache root is passed as the target, so this partial refresh counts as covered
            // only when a newer folder refresh of the whole root was accepted.
            done = insertTransactionUsingKey(refreshKey, Type.PARTIAL_REFRESH, fCacheRoot, update);
        }
    }

    @Override
    @ThreadCheck(access = NotEDT.class)
    public void refreshRepositoryData(final Collection<File> files) throws ConfigurationManagementException {
        // Unlike runBlockingCall, every failure here is wrapped in a new
        // ConfigurationManagementException, even after the cache has stopped.
        try {
            runInNewThread(new ExceptionThrowingRunnable() {
                @Override
                public void run() throws ConfigurationManagementException {
                    refreshRepositoryDataInCallingThread(files);
                }
            }).get();
        } catch (Exception e) {
            throw new ConfigurationManagementException(e);
        }
    }

    private void refreshRepositoryDataInCallingThread(Collection<File> files) throws ConfigurationManagementException {
        boolean done = false;
        while (!done) {
            // Re-filtered on each pass, so a retry sees the current cache root test again.
            final Collection<File> filteredFiles = filterOutFilesNotInCacheRoot(files);

            if (filteredFiles.isEmpty()) {
                return;
            }

            final int refreshKey = fRemoteStatusInsertionKeyServer.generateKey();
            final RepositoryUpdateTransaction update = fCacheTransactionGenerator.generateRepositoryUpdate(filteredFiles);
            fWriteLock.lock();
            try {
                final UsedKey key = fRemoteStatusInsertionKeyServer.useKey(refreshKey, Type.PARTIAL_REFRESH, fCacheRoot);
                // Losing here always means another pass; repository refreshes have no coverage
                // shortcut.
                if (key.wasSuccessful()) {
                    done = true;
                    insertIntoRepositoryCache(update);
                }
            } finally {
                fWriteLock.unlock();
            }
        }
    }

    @Override
    @ThreadCheck(access = NotEDT.class)
    public void refreshRepositoryData() throws ConfigurationManagementException {
        try {
            runInNewThread(new ExceptionThrowingRunnable() {
                @Override
                public void run() throws ConfigurationManagementException {
                    refreshRepositoryDataInCallingThread();
                }
            }).get();
        } catch (Exception e) {
            throw new ConfigurationManagementException(e);
        }
    }

    private void refreshRepositoryDataInCallingThread() throws ConfigurationManagementException {
        boolean done = false;
        while (!done) {
            final int refreshKey = fRemoteStatusInsertionKeyServer.generateKey();
            // Grab a copy of the FileStates, since we don't want the list to change while we're uncaching it.
            final RepositoryUpdateTransaction update = fCacheTransactionGenerator.generateRepositoryUpdate(copyFileStateCache());
            // Builds the repository update from a copy of the file-state cache that is taken
            // before the lock is acquired.
            try (AcquiredLock ignored = AcquiredLock.take(fWriteLock)) {
                final UsedKey usedKey = fRemoteStatusInsertionKeyServer.useKey(refreshKey, Type.FOLDER_REFRESH, fCacheRoot);

                if (usedKey.wasSuccessful()) {
                    insertIntoRepositoryCache(update);
                    done = true;
                } else {
                    // Finished without inserting when a newer folder refresh whose root is a
                    // string prefix of the cache root's path was already accepted; otherwise it
                    // loops.
                    if (usedKey.getLastReturnedType().equals(Type.FOLDER_REFRESH) && fCacheRoot.getAbsolutePath().startsWith(usedKey.getLastUsedRoot().getAbsolutePath())) {
                        done = true;
                    }
                }
            }
        }
    }

    @Override
    public EventBroadcastingCMAdapter getAdapter() {
        return fCMAdapter;
    }

    @Override
    public boolean usingCM() {
        // Reports a live CM connection; RootSearchingCmStatusCacheFactory keeps caches that return
        // true and disposes of the others.
        return true;
    }

    private static class InsertionKeyServer {
        /**
         * Hands out increasing numbers without locking; useKey, which is synchronized, decides
         * which numbers win.
         */
        private final AtomicInteger fKey = new AtomicInteger(0);
        /**
         * Highest number accepted so far; starting at -1 means the first key offered is always
         * accepted.
         */
        private int fReturnedKey = -1;
        private Type fLastReturnedType = Type.FOLDER_REFRESH;
        private File fLastRoot = null;

        int generateKey() {
            return fKey.incrementAndGet();
        }

        /**
         * Accepts a key no smaller than the last accepted one: after 7 is accepted, offering 5
         * fails and leaves the state as it is, while offering 9 succeeds and records its type and
         * file.
         */
        synchronized UsedKey useKey(int key, Type refreshType, File file) {
            final boolean returnKey = (fReturnedKey <= key);
            if (returnKey) {
                fReturnedKey = key;
                fLastReturnedType = refreshType;
                fLastRoot = file;
            }
            // The type is captured when useKey runs, whereas getLastUsedRoot reads the server's
            // field at the moment it is called.
            final Type lastReturnedType = fLastReturnedType;
            return new UsedKey() {
                @Override
                public boolean wasSuccessful() {
                    return returnKey;
                }

                @Override
                public Type getLastReturnedType() {
                    return lastReturnedType;
                }

                @Override
                public File getLastUsedRoot() {
                    return fLastRoot;
                }
            };
        }
    }

    @Override
    public File getRoot() {
        return fCacheRoot;
    }

    public enum Type {
        /**
         * FOLDER_REFRESH covers everything under its file, which lets losing refreshes inside it
         * finish; PARTIAL_REFRESH covers only the files it listed.
         */
        FOLDER_REFRESH, PARTIAL_REFRESH
    }

    private interface UsedKey {
        boolean wasSuccessful();

        Type getLastReturnedType();

        File getLastUsedRoot();
    }

    private interface ExceptionThrowingRunnable {
        void run() throws ConfigurationManagementException;
    }
}

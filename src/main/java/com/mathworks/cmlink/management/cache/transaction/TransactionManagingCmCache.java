/*
 * Abstract CmStatusCache base that answers queries by delegating to a TransactionBasedCache and
 * applies transactions by their type. After each file or repository update is applied, it releases
 * a one-shot latch and notifies listeners on the calling thread. An unsupported transaction type
 * is only logged, so it neither notifies listeners nor releases the latch.
 */
package com.mathworks.cmlink.management.cache.transaction;

import com.mathworks.cmlink.management.cache.CMStatusCacheListener;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.cmlink.util.internalapi.InternalFileState;
import com.mathworks.cmlink.util.logging.CmLinkLoggerContainer;

import java.io.File;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

public abstract class TransactionManagingCmCache implements CmStatusCache {
    private final TransactionBasedCache fTransactionBasedCache;
    /**
     * Released by the first applied update of either kind and never reset.
     */
    private final CountDownLatch fFirstUpdateLatch = new CountDownLatch(1);
    /**
     * A copy-on-write list, so listeners may be added or removed while an update is being
     * dispatched.
     */
    private final Collection<CMStatusCacheListener> fListeners;

    protected TransactionManagingCmCache(File cacheRoot) {
        fTransactionBasedCache = new TransactionBasedCache(cacheRoot);
        fListeners = new CopyOnWriteArrayList<>();
    }

    @Override
    public InternalFileState getFileState(File file) {
        return fTransactionBasedCache.getFileState(file);
    }

    @Override
    public Collection<File> getChangeset() {
        return fTransactionBasedCache.getChangeset();
    }

    @Override
    public Collection<File> getKnownFiles() {
        return fTransactionBasedCache.getKnownFiles();
    }

    @Override
    public Boolean isLatest(File file) {
        return fTransactionBasedCache.isLatest(file);
    }

    /**
     * Chooses the cache to update by runtime type; a transaction that implemented both interfaces
     * would be applied as a file update only.
     */
    protected void insertUpdateIntoCache(CmStatusCacheUpdateTransaction cacheUpdateTransaction) {
        if (cacheUpdateTransaction instanceof FileUpdateTransaction) {
            insertIntoFileStateCache((FileUpdateTransaction) cacheUpdateTransaction);
        } else if (cacheUpdateTransaction instanceof RepositoryUpdateTransaction) {
            insertIntoRepositoryCache((RepositoryUpdateTransaction) cacheUpdateTransaction);
        } else {
            CmLinkLoggerContainer.getLogger().log("Unsupported transaction type: " + cacheUpdateTransaction.getClass().getSimpleName());
        }
    }

    protected void insertIntoFileStateCache(FileUpdateTransaction fileTransaction) {
        fTransactionBasedCache.insertUpdateIntoCache(fileTransaction);
        // Runs after the cache write has finished, so listeners see the new state and do not run
        // under the cache lock.
        dispatchCacheUpdatedEvent();
    }

    protected void insertIntoRepositoryCache(RepositoryUpdateTransaction repositoryTransaction) {
        fTransactionBasedCache.insertIntoRepositoryCache(repositoryTransaction);
        dispatchCacheUpdatedEvent();
    }

    protected Map<File, InternalFileState> copyFileStateCache() {
        return fTransactionBasedCache.copyFileStateCache();
    }

    @Override
    public void wipeRepositoryData() {
        // Wiping sends no update event and does not touch the first-update latch.
        fTransactionBasedCache.wipeRepositoryData();
    }
    
    @Override
    public void wipeRepositoryData(Collection<File> fileCollection) {
	fTransactionBasedCache.wipeRepositoryData(fileCollection);
    }

    @Override
    public void addListener(CMStatusCacheListener listener) {
        fListeners.add(listener);
    }

    @Override
    public void removeListener(CMStatusCacheListener listener) {
        fListeners.remove(listener);
    }

    public void removeAllListeners() {
        fListeners.clear();
    }

    private void dispatchCacheUpdatedEvent() {
        fFirstUpdateLatch.countDown();
        for (CMStatusCacheListener listener : fListeners) {
            listener.update();
        }
    }

    @Override
    public void awaitFirstUpdate() throws InterruptedException {
        fFirstUpdateLatch.await();
    }

    @Override
    public void dispose() {
        removeAllListeners();
    }
}

/*
 * Holds one status cache for a sandbox root and shares it among the interactors that ask for it,
 * tearing it down when the last one lets go. The constructor asks the factory provider for an
 * adapter factory. With none, it uses a NullCmStatusCache. Otherwise it decorates and connects the
 * sandbox adapter, builds an asynchronous cache on the executor, and may start a first refresh.
 * getCMStatusCacheFor registers an interactor and returns a decorator whose dispose calls
 * removeReferenceTo; removing the last registration closes the entry, stops and disconnects the
 * adapter, disposes queue and cache, and calls the subclass's processRemoval.
 */
package com.mathworks.cmlink.management.pool;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.management.cache.AsynchronousCmStatusCache;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.cmlink.management.cache.CmStatusCacheDecorator;
import com.mathworks.cmlink.management.cache.InvalidCmStatusCache;
import com.mathworks.cmlink.management.cache.NullCmStatusCache;
import com.mathworks.cmlink.management.logging.ExceptionLoggingCMAdapter;
import com.mathworks.cmlink.management.path.UpdateControllerEnabledCMAdapter;
import com.mathworks.cmlink.management.pool.shared.SharedInteractor;
import com.mathworks.cmlink.management.pool.shared.aggregators.AggregatingTerminator;
import com.mathworks.cmlink.management.queue.CMAdapterQueued;
import com.mathworks.cmlink.management.queue.CMQueue;
import com.mathworks.cmlink.util.adapter.CMAdapterFactoryProvider;
import com.mathworks.cmlink.util.events.EventBroadcastingCMAdapter;
import com.mathworks.cmlink.util.interactor.MonitoringApplicationInteractor;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;
import com.mathworks.cmlink.util.status.CMStatusChangeServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public abstract class PooledCmStatusCacheEntry {
    private final InternalCMAdapterFactory fCMAdapterFactory;
    private final String fKey;
    private final CmStatusCache fCMStatusCache;
    private final SharedInteractor fSharedInteractor;
    private final Collection<ApplicationInteractor> fRegisteredInteractors;
    private final CMQueue fCMQueue;
    /**
     * Set when the last registered interactor is removed; after that getCMStatusCacheFor hands out
     * InvalidCmStatusCache and the provider's pool lookup skips this entry.
     */
    private final AtomicBoolean fIsClosed = new AtomicBoolean(false);
    private final CMAdapterFactoryProvider fCmAdapterFactoryProvider;
    private final ExecutorService fExecutorService;
    private final File fRoot;
    private final AtomicBoolean fFirstRefreshCalled = new AtomicBoolean(false);
    /**
     * Records folders already refreshed, so that a later request for a folder inside one of them
     * starts no second refresh; see runFirstRefresh.
     */
    private final AutoRefreshedRecord fAutoRefreshRecord = new AutoRefreshedRecord();


    /**
     * Serializes registration in getCMStatusCacheFor with removal in removeReferenceTo, which is
     * not synchronized on the object.
     */
    private final ReentrantLock flock = new ReentrantLock();

    public PooledCmStatusCacheEntry(final File root, CMAdapterFactoryProvider cmAdapterFactoryProvider, ExecutorService executorService, MonitoringApplicationInteractor applicationInteractor, File fileLocationForFirstRefresh) throws ConfigurationManagementException {

        // A random key lets the pool tell apart several entries for the same root when removing
        // one.
        fKey = UUID.randomUUID().toString();
        fExecutorService = executorService;
        fRoot = root;
        fCmAdapterFactoryProvider = cmAdapterFactoryProvider;
        fRegisteredInteractors = new ArrayList<>();

        // The terminator and event server are shared with the queue and the broadcasting adapter
        // built below, so all of them hang off the one SharedInteractor.
        final AggregatingTerminator terminator = new AggregatingTerminator();
        final CMStatusChangeServer eventServer = new CMStatusChangeServer();
        fSharedInteractor = new SharedInteractor(eventServer, terminator, applicationInteractor);

        InternalCMAdapterFactory factory = null;
        try {
            factory = fCmAdapterFactoryProvider.provide(root);
        } catch (RejectedExecutionException e) {
            //No factory available; a null cache is used instead.
        }

        this.fCMAdapterFactory = factory;
        // The queue is built even when there is no factory, because teardown in removeReferenceTo
        // disposes it unconditionally.
        this.fCMQueue = new CMQueue(fSharedInteractor.getCMMonitorDispatcher(), terminator);

        if (this.fCMAdapterFactory == null) {
            this.fCMStatusCache = new NullCmStatusCache();
        } else {
            // connect() runs inside the constructor, so a ConfigurationManagementException from it
            // propagates to the caller and no entry is created.
            final InternalCMAdapter decorated = addDecorators(fCMAdapterFactory.getAdapterForThisSandboxDir(root, fSharedInteractor));
            decorated.connect();
            fCMStatusCache = AsynchronousCmStatusCache.newInstance(new EventBroadcastingCMAdapter(decorated, eventServer), fSharedInteractor, root, fExecutorService);
            if (fileLocationForFirstRefresh != null) {
                File actualFileLocation = fileLocationForFirstRefresh;

                // Adapters that cannot cache status for part of a sandbox get the whole root
                // refreshed instead; for example, a requested location root/src becomes root.
                if (!fCMStatusCache.getAdapter().supportsPartialStatusCaching()) {
                    actualFileLocation = fRoot;
                }

                runFirstRefresh(actualFileLocation);
            }
        }
    }

    public boolean isClosed() { return fIsClosed.get(); }

    /**
     * canAutoRefresh returns false when location lies inside an already-recorded folder, so after
     * root, a call for root/a does nothing; after root/a, a call for root refreshes root and
     * replaces root/a in the record. The refresh runs on the executor, so this returns at once and
     * the returned Future is not kept.
     */
    public void runFirstRefresh(final File location) {
        if (fAutoRefreshRecord.canAutoRefresh(location)) {
            fExecutorService.submit(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    fCMStatusCache.refresh(location);
                    return null;
                }
            });
        }
    }

    /**
     * Innermost first: exception logging, then queueing through fCMQueue, then update-controller
     * handling; the constructor further wraps the result in EventBroadcastingCMAdapter.
     */
    private InternalCMAdapter addDecorators(final InternalCMAdapter adapter) {
        return new UpdateControllerEnabledCMAdapter(new CMAdapterQueued(new ExceptionLoggingCMAdapter(adapter), fCMQueue));
    }

    /**
     * Return a unique key identifying this entry.
     */
    public String getKey() { return fKey; }

    /**
     * Determine if this entry is still valid, or if it should be considered stale.
     */
    public boolean isStillValid() {
        // Compares the factory the provider gives now for fRoot with the one captured at
        // construction: both null is valid, only one null is stale, otherwise the factory names
        // must match.
        InternalCMAdapterFactory factory = fCmAdapterFactoryProvider.provide(fRoot);
        if (fCMAdapterFactory == null) {
            return factory == null;
        }

        if (factory == null) {
            return false;
        }

        return factory.getName().equals(fCMAdapterFactory.getName());
    }

    /**
     * Each call appends the interactor, so an interactor registered twice needs two disposes
     * before its reference is gone.
     */
    public synchronized CmStatusCache getCMStatusCacheFor(final MonitoringApplicationInteractor applicationInteractor) {
        flock.lock();
        try {
            if (fIsClosed.get()) {
                // A closed entry is not reopened; the provider retries once when it sees this
                // type.
                return new InvalidCmStatusCache();
            }

            fRegisteredInteractors.add(applicationInteractor);
            fSharedInteractor.add(applicationInteractor);

            // Disposing the returned decorator only drops this interactor's reference; the shared
            // cache beneath is disposed only when the last reference goes.
            return new CmStatusCacheDecorator(fCMStatusCache) {
                @Override
                public void dispose() {
                    removeReferenceTo(applicationInteractor);
                }
            };
        } finally {
            flock.unlock();
        }
    }

    private void removeReferenceTo(MonitoringApplicationInteractor applicationInteractor) {
        flock.lock();
        try {
            if (!fRegisteredInteractors.contains(applicationInteractor)) {
                return;
            }

            // With several registrations, one occurrence is removed, and the interactor leaves the
            // SharedInteractor only if no other occurrence remains: [A, A, B] minus A gives [A,
            // B], and A stays shared.
            if (fRegisteredInteractors.size() > 1) {
                fRegisteredInteractors.remove(applicationInteractor);
                if (!fRegisteredInteractors.contains(applicationInteractor)) {
                    fSharedInteractor.remove(applicationInteractor);
                }
                return;
            } else {
                //We ARE the last entry in fRegisteredInteractors
                fIsClosed.set(true);
            }
        } finally {
            flock.unlock();
        }

        // Teardown runs after flock is released, with fIsClosed already blocking new
        // registrations. The cache is marked stopped and the queue interrupted before the adapter
        // disconnects; a failure goes to this interactor's exception handler and teardown
        // continues.
        if (fCMStatusCache.usingCM()) {
            final InternalCMAdapter adapter = fCMStatusCache.getAdapter();
            try {
                fCMStatusCache.markStopped();
                fCMQueue.interrupt();
                adapter.disconnect();
            } catch (ConfigurationManagementException e) {
                applicationInteractor.getExceptionHandler().handle(e, adapter.getSystemName());
            }
        }

        fSharedInteractor.remove(applicationInteractor);

        fRegisteredInteractors.remove(applicationInteractor);

        fCMQueue.dispose();

        fCMStatusCache.dispose();

        // The subclass drops this entry here; the provider's version removes it from its pool by
        // key.
        processRemoval();
    }

    protected abstract void processRemoval();

    /**
     * Lists the cache and then one line per registered interactor, duplicates included, read
     * without taking flock.
     */
    public String display() {
        StringBuilder builder = new StringBuilder();
        builder.append("Cache: ").append(display(fCMStatusCache)).append("\n");

        builder.append("Interactors:\n");
        for (ApplicationInteractor applicationInteractor : fRegisteredInteractors) {
            builder.append(" ").append(displaySimple(applicationInteractor)).append("\n");
        }

        return builder.toString();
    }

    private static String display(CmStatusCache cmStatusCache) {
        StringBuilder builder = new StringBuilder();
        builder.append(displaySimple(cmStatusCache)).append(": ");

        if (cmStatusCache.usingCM()) {
            InternalCMAdapter adapter = cmStatusCache.getAdapter();
            builder.append(adapter.getShortSystemName());
        } else {
            builder.append("No CM");
        }

        return builder.toString();
    }

    private static String displaySimple(Object obj) {
        // Class simple name and hashCode in hex, e.g. [NullCmStatusCache@<hex>].
        return "[" + obj.getClass().getSimpleName() + "@" + Integer.toHexString(obj.hashCode()) + "]";
    }
}

/*
 * Wraps a blocking, job-queued status cache so that CM adapter events and file system edits
 * trigger refreshes on the supplied executor rather than on the notifying thread. CM status events
 * refresh the given files, or everything, and then wipe their repository data. Edit and polling
 * events are narrowed to files under the cache root before refreshing. The edit listener and the
 * polling listener share the last refreshed folder and time, so a polling event for a folder
 * touched within the exclusion window is dropped. Each completed call to one of the three refresh
 * overrides counts down a one-shot latch that awaitFirstUpdate waits on.
 */
package com.mathworks.cmlink.management.cache;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.management.cache.queue.JobQueuingCmStatusCache;
import com.mathworks.cmlink.util.events.CMEventListener;
import com.mathworks.cmlink.util.events.EventBroadcastingCMAdapter;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeListFilter;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.util.FileSystemListener;
import com.mathworks.util.FileSystemNotifier;
import com.mathworks.util.FileSystemUtils;
import com.mathworks.util.PollingChangeListener;
import com.mathworks.util.PollingChangeNotification;

import java.io.File;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

public class AsynchronousCmStatusCache extends CmStatusCacheDecorator {
    /**
     * Time in milliseconds of the last refresh recorded by either listener. It is volatile because
     * the edit listener writes it on the notifying thread and polling tasks read and write it on
     * executor threads.
     */
    private volatile long fLastUpdate = 0;
    /**
     * A polling event for the same folder is skipped while less than this many milliseconds have
     * passed. For example, at 2000 ms it is skipped, and at 3001 ms the check 3001 < 3001 fails,
     * so the refresh goes ahead.
     */
    private final long fExclusionWindowMs = 3001;

    /**
     * Parent folder of the last refreshed location, compared as a string with the polling event's
     * folder. Starting empty means the first polling event is not suppressed unless its folder
     * string is also empty.
     */
    private volatile String fLastLocation = "";

    private final FileSystemListener fFileSystemListener;
    private final PollingChangeListener fPollingChangeListener;

    private final EventBroadcastingCMAdapter fCMAdapter;
    /**
     * Opened by the first refresh that returns normally. Later countDown calls on the opened latch
     * have no effect.
     */
    private final CountDownLatch fFirstUpdateLatch = new CountDownLatch(1);
    private final ExecutorService fCacheExecutor;
    private final String fRootPath;

    private AsynchronousCmStatusCache(CmStatusCache aCmStatusCache, EventBroadcastingCMAdapter aCMAdapter,
                                      File aCacheRoot, ExecutorService aStatusCacheExecutor) {
        super(aCmStatusCache);

        fCacheExecutor = aStatusCacheExecutor;
        // Stored as an absolute path string so isInCacheRoot can compare absolute event paths
        // against it.
        fRootPath = aCacheRoot.getAbsolutePath();
        fFileSystemListener = new CacheFileSystemListener();
        fPollingChangeListener = new CachePollingFileSystemListener();
        fCMAdapter = aCMAdapter;
    }

    public static CmStatusCache newInstance(EventBroadcastingCMAdapter aCMAdapter,
                                            ApplicationInteractor aApplicationInteractor,
                                            File aRoot, ExecutorService aStatusCacheExecutor) {
        // Builds the chain outer to inner: this class, then BlockingCmStatusCache, then the
        // job-queuing cache. Calls on the result pass through each layer in that order.
        final CmStatusCache statusCache = new AsynchronousCmStatusCache(new BlockingCmStatusCache(
                JobQueuingCmStatusCache.newInstance(aCMAdapter, aApplicationInteractor, aRoot, aStatusCacheExecutor)),
                aCMAdapter, aRoot, aStatusCacheExecutor);

        ((AsynchronousCmStatusCache) statusCache).subscribeToCMEvents();
        ((AsynchronousCmStatusCache) statusCache).subscribeToEditEvents();
        return statusCache;
    }

    public static CmStatusCache newLegacyInstance(EventBroadcastingCMAdapter aCMAdapter,
                                                  ApplicationInteractor aApplicationInteractor,
                                                  File aRoot, ExecutorService aStatusCacheExecutor) {
        // Same chain as newInstance, but the innermost cache comes from InsertionKeyCmStatusCache.
        final CmStatusCache statusCache = new AsynchronousCmStatusCache(new BlockingCmStatusCache(
                InsertionKeyCmStatusCache.newInstance(aCMAdapter, aApplicationInteractor, aRoot, aStatusCacheExecutor)),
                aCMAdapter, aRoot, aStatusCacheExecutor);

        ((AsynchronousCmStatusCache) statusCache).subscribeToCMEvents();
        ((AsynchronousCmStatusCache) statusCache).subscribeToEditEvents();
        return statusCache;
    }

    @Override
    public void refresh() throws ConfigurationManagementException {
        // If the delegate throws, postRefresh is not reached, so awaitFirstUpdate keeps blocking
        // until some later refresh succeeds.
        super.refresh();

        postRefresh();
    }

    @Override
    public void refresh(File aFile) throws ConfigurationManagementException {
        super.refresh(aFile);

        postRefresh();
    }

    @Override
    public void refresh(Collection<File> aFiles) throws ConfigurationManagementException {
        super.refresh(aFiles);

        postRefresh();
    }

    private void postRefresh() {
        fFirstUpdateLatch.countDown();
    }

    @Override
    public void dispose() {
        // Edit listeners are removed before the delegate is disposed, so file system events stop
        // scheduling refreshes against a disposed chain.
        removeEditEventListener();
        super.dispose();
    }

    private interface ExceptionThrowingRunnable {
        void run() throws ConfigurationManagementException;
    }

    private void subscribeToCMEvents() {
        fCMAdapter.addListener(new CMEventListener() {
            public void fileStatusChanged(final Collection<File> aFiles) {
                runInNewThread(new ExceptionThrowingRunnable() {
                    @Override
                    public void run() throws ConfigurationManagementException {
                        // Calls this class's own refresh override, which also releases the
                        // first-update latch. The repository data is wiped only after the local
                        // refresh returns without throwing.
                        refresh(aFiles);
                        wipeRepositoryData(aFiles);
                    }
                });
            }

            public void fileContentChanged(final Collection<File> aFiles) {

            }

            public void allFileStatusAndContentChanged() {
                runInNewThread(new ExceptionThrowingRunnable() {
                    @Override
                    public void run() throws ConfigurationManagementException {
                        refresh();
                        wipeRepositoryData();
                    }
                });
            }
        });
    }

    private void runInNewThread(final ExceptionThrowingRunnable aThrowingRunnable) {
        // Any exception from the task is stored in the Future that submit returns. That Future is
        // not kept, so the exception does not reach the event source.
        fCacheExecutor.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                aThrowingRunnable.run();
                return null;
            }
        });
    }

    private void subscribeToEditEvents() {
        final FileSystemNotifier fileSystemNotifier = FileSystemUtils.getFileSystemNotifier();
        fileSystemNotifier.addFileSystemListener(fFileSystemListener);
        fileSystemNotifier.addPollingChangeListener(fPollingChangeListener);
    }

    private void removeEditEventListener() {
        final FileSystemNotifier fileSystemNotifier = FileSystemUtils.getFileSystemNotifier();
        fileSystemNotifier.removeFileSystemListener(fFileSystemListener);
        fileSystemNotifier.removePollingChangeListener(fPollingChangeListener);
    }

    private Collection<File> filterOutFilesNotInCacheRoot(final Collection<File> aUpdateCandidates) {
        return ListTransformer.transform(aUpdateCandidates, new SafeListFilter<File>() {
            @Override
            public boolean accept(File aItem) {
                return isInCacheRoot(aItem);
            }
        });
    }

    private boolean isInCacheRoot(File aEventRelatedFile) {
        // Path.startsWith compares whole name elements, so a file under a sibling folder whose
        // name merely begins with the root's name is not treated as inside the root.
        return aEventRelatedFile.getAbsoluteFile().toPath().startsWith(fRootPath);
    }

    @Override
    public void awaitFirstUpdate() throws InterruptedException {
        fFirstUpdateLatch.await();
    }

    private class CacheFileSystemListener implements FileSystemListener {
        public void fileCreated(File aFileCreated) {
            
        }

        public void fileMoved(File aOriginalFile, File aNewFile) {
            // Only the original location is refreshed. The destination is refreshed only if a
            // later event reports it.
            refreshFile(aOriginalFile);
        }

        public void fileDeleted(File aFileDeleted) {
            refreshFile(aFileDeleted);
        }

        public void fileChanged(File aFileChanged) {
            refreshFile(aFileChanged);
        }

        private void refreshFile(final File aFile) {
            // Recorded on the notifying thread before the task is queued, so a polling event for
            // the same folder arriving within the exclusion window is dropped even if this refresh
            // has not run yet.
            fLastLocation = aFile.getParent();
            fLastUpdate = System.currentTimeMillis();

            runInNewThread(new ExceptionThrowingRunnable() {
                @Override
                public void run() throws ConfigurationManagementException {
                    refreshFilesOwnedByCache(Collections.singleton(aFile));
                }
            });
        }
    }

    private class CachePollingFileSystemListener implements PollingChangeListener {
        private final long fNow;

        private CachePollingFileSystemListener() {
            fNow = System.currentTimeMillis();
        }

        public void pollingDetectedChange(final PollingChangeNotification aPollingChangeNotification) {
            // Events whose changed folder lies outside the cache root are discarded before any
            // work is queued.
            if (!isEventRelevant(aPollingChangeNotification)) {
                return;
            }

            runInNewThread(new ExceptionThrowingRunnable() {
                @Override
                public void run() throws ConfigurationManagementException {
                    // Forbidden names are matched against only the last path element, so a
                    // forbidden name is excluded in any folder.
                    final Collection<String> excludedFileNames = fCMAdapter.getForbiddenFileNames();

                    Collection<File> changedFiles = ListTransformer.transform(
                            aPollingChangeNotification.getfListOfChangedFiles(), new SafeTransformer<Path, File>() {
                                @Override
                                public File transform(Path aPath) {
                                    if (excludedFileNames.contains(aPath.getFileName().toString())) {
                                        return null;
                                    }
                                    return aPath.toFile();
                                }
                            }
                    );

                    if (changedFiles.isEmpty()) {
                        return;
                    }

                    final long aNow = System.currentTimeMillis();
                    final String eventLocation = aPollingChangeNotification.getFolderChanged().toString();

                    // Skip folders that were refreshed very recently
                    if (fLastLocation.equals(eventLocation) && (aNow - fLastUpdate) < fExclusionWindowMs) {
                        return;
                    } else {
                        fLastLocation = eventLocation;
                        fLastUpdate = System.currentTimeMillis();
                    }

                    // Individual files are still filtered against the cache root here, even though
                    // the event's folder already passed isEventRelevant.
                    refreshFilesOwnedByCache(changedFiles);
                }
            });
        }

        private boolean isEventRelevant(
                PollingChangeNotification aPollingChangeNotification) {
            return isInCacheRoot(aPollingChangeNotification.getFolderChanged().toFile());
        }
    }

    private void refreshFilesOwnedByCache(Collection<File> aFilesChanged) throws ConfigurationManagementException {
        // Returning early on an empty result avoids calling refresh with no files, which would
        // still count down the first-update latch.
        Collection<File> relevantFiles = filterOutFilesNotInCacheRoot(aFilesChanged);
        if (relevantFiles.isEmpty()) {
            return;
        }
        refresh(relevantFiles);
    }

    @Override
    public File getRoot() {
        // Builds a new File from the stored absolute path on each call, rather than asking the
        // delegate.
        return new File(fRootPath);
    }
}

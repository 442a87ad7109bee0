/*
 * Watches a repository's Git directory and, after a quiet period, tells listeners that something
 * changed outside the adapter. Folder-watch events go to GitExternalChangeResponse, which
 * debounces them on the shared Git task scheduler and then calls broadcastChange for each
 * listener. newInstance registers one listener that passes the news to the interactor's status
 * broadcaster. disable lets callers switch watching off around their own operations. blankInstance
 * returns a detector whose watch does nothing.
 */
package com.mathworks.cmlink.implementations.git;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.implementations.git.task.GitTaskScheduler;
import com.mathworks.cmlink.util.logging.CmLinkLoggerContainer;
import com.mathworks.toolbox.cmlinkutils.file.watch.Disableable;
import com.mathworks.toolbox.cmlinkutils.file.watch.FolderWatch;
import com.mathworks.toolbox.cmlinkutils.types.ChangeType;
import com.mathworks.util.Disposable;
import com.mathworks.util.collections.CopyOnWriteList;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.jgit.lib.Repository;

public class GitExternalChangeDetector implements Disposable, Disableable {
    /**
     * Delay in milliseconds, used both to debounce change events and to wait before re-enabling
     * the watch after disable.
     */
    public static final long UPDATE_INTERVAL = 2500L;
    private final FolderWatch fFolderWatch;
    private final FolderWatch.Listener fFolderWatchListener = new GitExternalChangeResponse();
    private final ScheduledExecutorService fExecutor = GitTaskScheduler.getInstance();
    /**
     * Number of change events whose delayed task has not run yet; a broadcast happens only when
     * this count falls back to zero.
     */
    private final AtomicInteger fQueuedUpdates = new AtomicInteger(0);
    /**
     * A copy-on-write list, so broadcastChange can iterate over it while listeners are being
     * added.
     */
    private final Collection<Listener> fListeners = new CopyOnWriteList<Listener>();

    private GitExternalChangeDetector(final FolderWatch folderWatch) {
        fFolderWatch = folderWatch;
    }

    public static GitExternalChangeDetector newInstance(final Repository repository,
                                                        final ApplicationInteractor applicationInteractor) throws IOException {

        // Watches repository.getDirectory(), the Git metadata folder, not the work tree.
        final FolderWatch folderWatch = GitSingletonFileWatcherService.getInstance().watch(repository.getDirectory());

        final GitExternalChangeDetector detector = new GitExternalChangeDetector(folderWatch);
        detector.respondToChangeEvents();
        detector.fListeners.add(new Listener() {
            @Override
            public void updateDetected() {
                applicationInteractor.getStatusBroadcaster().statusChanged();
            }
        });
        return detector;
    }

    private void respondToChangeEvents() {
        fFolderWatch.add(fFolderWatchListener);
    }

    @Override
    public AutoCloseable disable() {
        fFolderWatch.disable();
        return new AutoCloseable() {
            @Override
            public void close() {
                fExecutor.schedule(new Runnable() {
                    @Override
                    public void run() {
                        fFolderWatch.enable();
                    }
                }, UPDATE_INTERVAL, TimeUnit.MILLISECONDS);
            }
        };
    }

    @Override
    public void dispose() {
        // A failure to stop the watch is logged and not thrown, so dispose always returns
        // normally.
        try {
            fFolderWatch.stop();
        } catch (IOException e) {
            CmLinkLoggerContainer.getLogger().logException(e, null);
        }
    }

    private void broadcastChange() {
        for (final Listener listener : fListeners) {
            listener.updateDetected();
        }
    }

    public static GitExternalChangeDetector blankInstance() {
        return new GitExternalChangeDetector(new NullFolderWatch());
    }

    /**
     * Watch whose methods all do nothing, so a blank detector never receives events and never
     * broadcasts.
     */
    private static class NullFolderWatch implements FolderWatch {
        @Override
        public void stop() {

        }

        @Override
        public void enable() {

        }

        @Override
        public void disable() {

        }

        @Override
        public void add(FolderWatch.Listener listener) {

        }

        public void remove(FolderWatch.Listener listener) {

        }
    }

    public interface Listener {
        void updateDetected();
    }

    private class GitExternalChangeResponse implements FolderWatch.Listener {

        @Override
        public void filesChanged(final File file, final ChangeType type) {
            // Directories and Git's index.lock file are skipped; only other file changes start a
            // delayed update.
            if (!file.isDirectory()) {
                if (!file.getName().equals("index.lock")) {
                    fQueuedUpdates.incrementAndGet();
                    fExecutor.schedule(new Runnable() {
                        @Override
                        public void run() {
                            // Only the task that brings the count to zero broadcasts, so a burst
                            // of changes gives one broadcast UPDATE_INTERVAL after the last
                            // change. For example, changes at 0 and 1000 ms raise the count to 2;
                            // the task at 2500 ms drops it to 1 and stays quiet, and the task at
                            // 3500 ms drops it to 0 and broadcasts.
                            if (fQueuedUpdates.decrementAndGet() == 0) {
                                broadcastChange();
                            }
                        }
                    }, UPDATE_INTERVAL, TimeUnit.MILLISECONDS);
                }

            }
        }
    }
}

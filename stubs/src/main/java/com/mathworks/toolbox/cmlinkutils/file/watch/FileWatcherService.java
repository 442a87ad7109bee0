// Stand-in for MathWorks' cmlinkutils library (com.mathworks.toolbox.cmlinkutils), not the real library.
// Watches folder trees with java.nio's WatchService: watch() registers a folder and its subfolders,
// start() runs the loop that hands each event to the watches of the folder it happened in.
package com.mathworks.toolbox.cmlinkutils.file.watch;

import com.mathworks.toolbox.cmlinkutils.logging.CompUtilsLogger;
import com.mathworks.toolbox.cmlinkutils.types.ChangeType;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.stream.Stream;

public class FileWatcherService {
    private final CompUtilsLogger fLogger;
    private final WatchService fWatchService;
    private final IOException fCreationFailure;
    private final Map<WatchKey, Watched> fKeys = new HashMap<WatchKey, Watched>();
    private final Collection<BasicFolderWatch> fWatches = new CopyOnWriteArrayList<BasicFolderWatch>();
    private volatile boolean fRunning = false;

    public FileWatcherService(CompUtilsLogger logger) {
        fLogger = logger;
        WatchService service = null;
        IOException failure = null;
        try {
            service = FileSystems.getDefault().newWatchService();
        } catch (IOException exception) {
            failure = exception;
        }
        fWatchService = service;
        fCreationFailure = failure;
    }

    // Runs the event loop on the calling thread until the thread is interrupted or the service closed.
    public void start() {
        if (fWatchService == null) {
            fLogger.logException(fCreationFailure);
            return;
        }
        fRunning = true;
        try {
            while (!Thread.currentThread().isInterrupted()) {
                dispatch(fWatchService.take());
            }
        } catch (InterruptedException | ClosedWatchServiceException exception) {
            // The loop ends.
        } finally {
            fRunning = false;
        }
    }

    public FolderWatch watch(File folder) throws IOException {
        if (fWatchService == null) {
            throw fCreationFailure;
        }
        BasicFolderWatch watch = new BasicFolderWatch(folder.getAbsoluteFile());
        registerTree(watch, watch.fRoot.toPath());
        fWatches.add(watch);
        return watch;
    }

    public String display() {
        StringBuilder builder = new StringBuilder("FileWatcherService: ")
                .append(fRunning ? "running" : "not running");
        synchronized (fKeys) {
            builder.append(", ").append(fKeys.size()).append(" folders registered\n");
        }
        for (BasicFolderWatch watch : fWatches) {
            builder.append("  ").append(watch.fRoot)
                    .append(watch.fEnabled ? " (enabled, " : " (disabled, ")
                    .append(watch.fListeners.size()).append(" listeners)\n");
        }
        return builder.toString();
    }

    private void registerTree(BasicFolderWatch watch, Path root) throws IOException {
        List<Path> folders = new ArrayList<Path>();
        try (Stream<Path> paths = Files.walk(root)) {
            paths.filter(path -> Files.isDirectory(path, LinkOption.NOFOLLOW_LINKS)).forEach(folders::add);
        } catch (UncheckedIOException exception) {
            throw exception.getCause();
        }
        for (Path folder : folders) {
            WatchKey key = folder.register(fWatchService, StandardWatchEventKinds.ENTRY_CREATE,
                    StandardWatchEventKinds.ENTRY_DELETE, StandardWatchEventKinds.ENTRY_MODIFY);
            synchronized (fKeys) {
                Watched watched = fKeys.get(key);
                if (watched == null) {
                    watched = new Watched(folder);
                    fKeys.put(key, watched);
                }
                watched.fOwners.add(watch);
                watch.fOwnKeys.add(key);
            }
        }
    }

    private void dispatch(WatchKey key) {
        Watched watched;
        synchronized (fKeys) {
            watched = fKeys.get(key);
        }
        for (WatchEvent<?> event : key.pollEvents()) {
            if (watched == null) {
                continue;
            }
            if (event.kind() == StandardWatchEventKinds.OVERFLOW) {
                notifyOwners(watched, watched.fFolder.toFile(), ChangeType.CHANGED);
                continue;
            }
            Path child = watched.fFolder.resolve((Path) event.context());
            if (event.kind() == StandardWatchEventKinds.ENTRY_CREATE
                    && Files.isDirectory(child, LinkOption.NOFOLLOW_LINKS)) {
                registerCreatedFolder(watched, child);
            }
            notifyOwners(watched, child.toFile(), toChangeType(event.kind()));
        }
        if (!key.reset()) {
            synchronized (fKeys) {
                fKeys.remove(key);
            }
        }
    }

    // A new folder is watched too, and what was put in it before it was registered is reported as added.
    private void registerCreatedFolder(Watched parent, Path folder) {
        for (BasicFolderWatch owner : parent.fOwners) {
            try {
                registerTree(owner, folder);
            } catch (IOException exception) {
                fLogger.logException(exception);
            }
        }
        try (Stream<Path> contents = Files.walk(folder)) {
            contents.filter(path -> !path.equals(folder))
                    .forEach(path -> notifyOwners(parent, path.toFile(), ChangeType.ADDED));
        } catch (IOException | UncheckedIOException exception) {
            fLogger.logException(exception);
        }
    }

    private void notifyOwners(Watched watched, File file, ChangeType type) {
        for (BasicFolderWatch owner : watched.fOwners) {
            owner.broadcast(file, type);
        }
    }

    private static ChangeType toChangeType(WatchEvent.Kind<?> kind) {
        if (kind == StandardWatchEventKinds.ENTRY_CREATE) {
            return ChangeType.ADDED;
        }
        if (kind == StandardWatchEventKinds.ENTRY_DELETE) {
            return ChangeType.DELETED;
        }
        return ChangeType.CHANGED;
    }

    private static class Watched {
        private final Path fFolder;
        private final Set<BasicFolderWatch> fOwners = new CopyOnWriteArraySet<BasicFolderWatch>();

        Watched(Path folder) {
            fFolder = folder;
        }
    }

    private class BasicFolderWatch implements FolderWatch {
        private final File fRoot;
        private final Collection<Listener> fListeners = new CopyOnWriteArrayList<Listener>();
        private final Collection<WatchKey> fOwnKeys = new ArrayList<WatchKey>();
        private volatile boolean fEnabled = true;
        private volatile boolean fStopped = false;

        BasicFolderWatch(File root) {
            fRoot = root;
        }

        @Override
        public void stop() {
            fStopped = true;
            fWatches.remove(this);
            synchronized (fKeys) {
                for (WatchKey key : fOwnKeys) {
                    Watched watched = fKeys.get(key);
                    if (watched != null) {
                        watched.fOwners.remove(this);
                        if (watched.fOwners.isEmpty()) {
                            key.cancel();
                            fKeys.remove(key);
                        }
                    }
                }
                fOwnKeys.clear();
            }
        }

        @Override
        public void enable() {
            fEnabled = true;
        }

        @Override
        public void disable() {
            fEnabled = false;
        }

        @Override
        public void add(Listener listener) {
            fListeners.add(listener);
        }

        @Override
        public void remove(Listener listener) {
            fListeners.remove(listener);
        }

        void broadcast(File file, ChangeType type) {
            if (!fEnabled || fStopped) {
                return;
            }
            for (Listener listener : fListeners) {
                try {
                    listener.filesChanged(file, type);
                } catch (RuntimeException exception) {
                    fLogger.logException(exception);
                }
            }
        }
    }
}

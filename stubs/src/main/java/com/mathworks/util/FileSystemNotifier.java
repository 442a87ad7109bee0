// Stand-in for MATLAB's com.mathworks.util library: passes reported file changes, deletions and
// moves to its FileSystemListeners, and polls the folders it is told to watch (the MATLAB
// stand-in hands it the current folder and the search path), telling its PollingChangeListeners
// which entries of a folder were added, removed or modified since the previous poll.
package com.mathworks.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

public class FileSystemNotifier {
    private static final long POLL_INTERVAL_MILLIS = 1000;

    private final List<FileSystemListener> fListeners = new CopyOnWriteArrayList<FileSystemListener>();
    private final List<PollingChangeListener> fPollingListeners = new CopyOnWriteArrayList<PollingChangeListener>();
    // Polled folder -> its entries at the last poll (null until first polled).
    private final Map<Path, Map<Path, String>> fSnapshots = new LinkedHashMap<Path, Map<Path, String>>();
    private ScheduledExecutorService fPoller;

    public void addFileSystemListener(FileSystemListener listener) {
        fListeners.add(listener);
    }

    public void removeFileSystemListener(FileSystemListener listener) {
        fListeners.remove(listener);
    }

    public synchronized void addPollingChangeListener(PollingChangeListener listener) {
        fPollingListeners.add(listener);
        if (fPoller == null) {
            fPoller = Executors.newSingleThreadScheduledExecutor(runnable -> {
                Thread thread = new Thread(runnable, "FileSystemNotifier polling");
                thread.setDaemon(true);
                return thread;
            });
            fPoller.scheduleWithFixedDelay(this::poll, POLL_INTERVAL_MILLIS, POLL_INTERVAL_MILLIS, TimeUnit.MILLISECONDS);
        }
    }

    public synchronized void removePollingChangeListener(PollingChangeListener listener) {
        fPollingListeners.remove(listener);
        if (fPollingListeners.isEmpty() && fPoller != null) {
            fPoller.shutdown();
            fPoller = null;
        }
    }

    public void changed(File file) {
        for (FileSystemListener listener : fListeners) {
            try {
                listener.fileChanged(file);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public void deleted(File file) {
        for (FileSystemListener listener : fListeners) {
            try {
                listener.fileDeleted(file);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public void moved(File originalFile, File newFile) {
        for (FileSystemListener listener : fListeners) {
            try {
                listener.fileMoved(originalFile, newFile);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    // The folders to poll (not their subfolders); folders polled before keep their last listing.
    public synchronized void setPolledFolders(Collection<Path> folders) {
        Map<Path, Map<Path, String>> snapshots = new LinkedHashMap<Path, Map<Path, String>>();
        for (Path folder : folders) {
            Path absolute = folder.toAbsolutePath().normalize();
            snapshots.put(absolute, fSnapshots.get(absolute));
        }
        fSnapshots.clear();
        fSnapshots.putAll(snapshots);
    }

    // One polling round; runs every second while polling listeners are registered.
    public void poll() {
        List<PollingChangeNotification> notifications = new ArrayList<PollingChangeNotification>();
        synchronized (this) {
            for (Map.Entry<Path, Map<Path, String>> entry : fSnapshots.entrySet()) {
                Map<Path, String> current = list(entry.getKey());
                Map<Path, String> previous = entry.getValue();
                entry.setValue(current);
                if (previous != null) {
                    Collection<Path> changed = difference(previous, current);
                    if (!changed.isEmpty()) {
                        notifications.add(new PollingChangeNotification(entry.getKey(), changed));
                    }
                }
            }
        }
        for (PollingChangeNotification notification : notifications) {
            for (PollingChangeListener listener : fPollingListeners) {
                try {
                    listener.pollingDetectedChange(notification);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static Collection<Path> difference(Map<Path, String> previous, Map<Path, String> current) {
        Set<Path> all = new HashSet<Path>(previous.keySet());
        all.addAll(current.keySet());
        List<Path> changed = new ArrayList<Path>();
        for (Path path : all) {
            String before = previous.get(path);
            if (before == null || !before.equals(current.get(path))) {
                changed.add(path);
            }
        }
        Collections.sort(changed);
        return changed;
    }

    private static Map<Path, String> list(Path folder) {
        Map<Path, String> entries = new HashMap<Path, String>();
        if (!Files.isDirectory(folder)) {
            return entries;
        }
        try (Stream<Path> children = Files.list(folder)) {
            children.forEach(child -> entries.put(child, describe(child)));
        } catch (IOException e) {
            // An unreadable folder lists as empty.
        }
        return entries;
    }

    private static String describe(Path path) {
        try {
            BasicFileAttributes attributes = Files.readAttributes(path, BasicFileAttributes.class);
            return attributes.isDirectory() + ":" + attributes.size() + ":" + attributes.lastModifiedTime().toMillis();
        } catch (IOException e) {
            return "unreadable";
        }
    }
}

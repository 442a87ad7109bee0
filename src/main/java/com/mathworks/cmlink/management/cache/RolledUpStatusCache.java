package com.mathworks.cmlink.management.cache;

import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.util.internalapi.InternalFileState;
import com.mathworks.toolbox.shared.computils.file.FileSorter;
import com.mathworks.toolbox.shared.computils.file.FileTree;
import com.mathworks.toolbox.shared.computils.file.ImmutableFileTree;
import com.mathworks.util.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

/**
 * Rolled up status cache. Stores local status of elements, rolled up to folders.
 * The cache contains an entry for every folder of the changeset tree, mapping
 * each LocalStatus to the files below that folder with that status.
 */
public class RolledUpStatusCache implements Disposable {

    private final CmStatusCache fCMStatusCache;
    /**
     * Keyed by absolute path string, so every lookup must go through getAbsolutePath(). It is
     * concurrent because updateCache runs on the executor while other threads read.
     */
    private final Map<String, Map<LocalStatus, Collection<File>>> fFolderCache;
    private final File fRoot;
    private CMStatusCacheListener fListener;
    private final ExecutorService fExecutor;

    private RolledUpStatusCache(CmStatusCache cmStatusCache, File root, ExecutorService executorService) {
        fExecutor = executorService;
        fCMStatusCache = cmStatusCache;
        fRoot = root;
        fFolderCache = new ConcurrentHashMap<>();

        fListener = new CMStatusCacheListener() {
            @Override
            public void update() {
                runUpdateJob();
            }
        };
    }

    /**
     * The rebuild runs on the executor, so the listener returns without waiting for it.
     */
    private void runUpdateJob() {
        fExecutor.submit(new Runnable() {
            @Override
            public void run() {
                updateCache();
            }
        });
    }

    /**
     * Updates the cache. Rolls up all underlying local statuses.
     * Creates an entry in the rolled up status map for every folder of the changeset tree.
     * <p>
     * Used internally to create an active instance of this cache.
     */
    public void updateCache() {
        // Cleared first, so entries for folders no longer in the changeset disappear. Until the
        // rebuild refills the map, readers get null or false.
        fFolderCache.clear();

        final Collection<File> changeset = fCMStatusCache.getChangeset();
        final FileTree fileTree = new ImmutableFileTree(changeset, fRoot);
        List<File> folders = (List<File>) (List) FileSorter.descendingSort(fileTree.getFolders()); // This means that we start the recursion at the bottom, with a cache that will exist for child elements

        for (File folder : folders) {
            // EnumMap keeps the statuses in enum declaration order.
            final Map<LocalStatus, Collection<File>> rolledUp = new EnumMap<>(LocalStatus.class);
            for (File child : fileTree.getChildren(folder)) {
                // A child folder gives its finished roll-up, and a file gives a one-entry map. For
                // example, folder A holds a.m with status S and subfolder B is cached as
                // {S:[b.m]}, so A becomes {S:[a.m, b.m]}.
                final Map<LocalStatus, Collection<File>> status = getRolledUpStatus(child);
                for (Map.Entry<LocalStatus, Collection<File>> entry : status.entrySet()) {
                    final LocalStatus localStatus = entry.getKey();
                    final Collection<File> files = entry.getValue();
                    Collection<File> childFiles = rolledUp.get(localStatus);
                    if (childFiles == null) {
                        childFiles = new ArrayList<>();
                        rolledUp.put(localStatus, childFiles);
                    }
                    childFiles.addAll(files);
                }
            }

            // Folders with no statused descendants still get an entry, holding an empty map.
            fFolderCache.put(folder.getAbsolutePath(), rolledUp);
        }
    }

    /**
     * Creates a roll-up status cache that is connected to the cmStatusCache provided.
     * Changes in the underlying cache will result in the rolled up status being recalculated.
     *
     * @return RollupStatusCache
     */
    public static RolledUpStatusCache createActiveInstance(CmStatusCache cmStatusCache, File root, ExecutorService executorService) {
        // The listener is attached before the first job is queued, so no change between the two is
        // missed.
        RolledUpStatusCache rolledUpStatusCache = new RolledUpStatusCache(cmStatusCache, root, executorService);
        rolledUpStatusCache.start();
        rolledUpStatusCache.runUpdateJob();
        return rolledUpStatusCache;
    }

    private void start() {
        fCMStatusCache.addListener(fListener);
    }

    /**
     * Disposes of this cache. removes the listener.
     */
    @Override
    public void dispose() {
        // Only future notifications stop; jobs already submitted still run.
        fCMStatusCache.removeListener(fListener);
    }

    private Map<LocalStatus, Collection<File>> getRolledUpStatus(File element) {
        Map<LocalStatus, Collection<File>> cachedStatus = fFolderCache.get(element.getAbsolutePath());
        // An empty folder entry is handled like a file, by looking up its own status. The result
        // is never null, only possibly empty.
        if (cachedStatus == null || cachedStatus.isEmpty()) {
            cachedStatus = new HashMap<>();
            LocalStatus rawStatus = getRealStatus(element);
            if (rawStatus != null) {
                // The singleton is immutable, and updateCache only copies out of it with addAll.
                cachedStatus.put(rawStatus, Collections.singleton(element));
            }
        }
        return cachedStatus;
    }

    /**
     * get cached status.
     * Returns cached status, without calling recursively.
     *
     * @return local status, rolled up. Includes folder children with the same status, plus files.
     */
    public Map<LocalStatus, Collection<File>> getCachedRolledUpStatus(File element) {
        // Returns null when there is no entry, for example before the first update finishes or
        // during a rebuild.
        return fFolderCache.get(element.getAbsolutePath());
    }

    /**
     * returns true if this cache has a rolled up status for the element specified
     *
     * @param element the element in question
     * @return true, if element has an entry, false otherwise.
     */
    public boolean hasRolledUpStatus(File element) {
        return fFolderCache.containsKey(element.getAbsolutePath());
    }

    private LocalStatus getRealStatus(File element) {
        final InternalFileState state = fCMStatusCache.getFileState(element);
        return state == null ? null : state.getLocalStatus();
    }
}

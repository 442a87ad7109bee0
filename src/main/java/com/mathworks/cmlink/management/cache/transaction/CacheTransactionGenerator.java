/*
 * Builds cache update transactions by asking the adapter for file states or "is latest" flags. The
 * state queries run as Callables handed to CMExecutorService.executeInThreadPool, whose result is
 * returned. A folder update asks for every known file below one folder. A file-list update first
 * expands any listed directories into their children, leaving out the forbidden names, then asks
 * for the states of the combined set. cancel() and stop() set volatile flags that the folder
 * update checks after its adapter query, so a set flag turns the result into a
 * ConfigurationManagementAbortException.
 */
package com.mathworks.cmlink.management.cache.transaction;

import com.mathworks.cmlink.api.ConfigurationManagementAbortException;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.util.CMExecutorService;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalFileState;
import com.mathworks.toolbox.cmlinkutils.file.FileLists;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.file.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

public class CacheTransactionGenerator {
    private final InternalCMAdapter fCmAdapter;
    /**
     * Filled once in the constructor and read from pool threads whenever a file-list update
     * expands directories.
     */
    private final Collection<String> fForbiddenFileNames;
    /**
     * Set by stop() and never cleared, so every later folder update aborts after its query.
     */
    private volatile boolean fIsStopped = false;
    /**
     * Set by cancel() and cleared both at the start and in the finally of each update, so a cancel
     * made before an update starts has no effect on it.
     */
    private volatile boolean fCancelled = false;


    public CacheTransactionGenerator(InternalCMAdapter adapter) {
        fCmAdapter = adapter;

        fForbiddenFileNames = new CopyOnWriteArrayList<>();

        final Collection<String> forbiddenNames = fCmAdapter.getForbiddenFileNames();
        // The adapter may return null, which leaves the forbidden list empty.
        if (forbiddenNames != null) {
            fForbiddenFileNames.addAll(forbiddenNames);
        }
    }


    public CmStatusCacheUpdateTransaction getUpdateTransactionFor(final File folder) throws ConfigurationManagementException {
        return CMExecutorService.executeInThreadPool(new Callable<CmStatusCacheUpdateTransaction>() {
            @Override
            public CmStatusCacheUpdateTransaction call() throws Exception {
                try {
                    fCancelled = false;
                    // The flags are checked only after this query returns, so a cancel or stop
                    // during it throws away the result instead of interrupting the query.
                    final Map<File, InternalFileState> fileStates = fCmAdapter.getStateForAllKnownFilesRecursively(folder);
                    errorOnTermination();
                    return new FolderCacheTransaction(fileStates, folder);
                } finally {
                    fCancelled = false;
                }
            }
        });
    }

    public void cancel() {
        fCancelled = true;
    }

    public void stop() {
        fIsStopped = true;
    }

    /**
     * Throws the abort exception if either flag is set; only the folder update calls it.
     */
    private void errorOnTermination() throws ConfigurationManagementException {
        if (fCancelled || fIsStopped) {
            throw new ConfigurationManagementAbortException();
        }
    }

    public CmStatusCacheUpdateTransaction getUpdateTransactionFor(final Collection<File> files) throws ConfigurationManagementException {
        return CMExecutorService.executeInThreadPool(new Callable<CmStatusCacheUpdateTransaction>() {
            @Override
            public CmStatusCacheUpdateTransaction call() throws Exception {
                // Every requested file is normalised with createCaseInsensitiveFile before
                // directories are expanded.
                Collection<File> caseInsensitiveFiles = ListTransformer.transform(files, new SafeTransformer<File, File>() {
                    @Override
                    public File transform(File original) {
                        return FileUtil.createCaseInsensitiveFile(original);
                    }
                });

                try {
                    fCancelled = false;

                    // Only entries that are directories on disk at this moment are expanded; other
                    // entries pass through unchanged.
                    Collection<File> directories = findDirectories(caseInsensitiveFiles);

                    Collection<File> subFiles = getAllSubFiles(directories);

                    // A HashSet merges the listed files and the expanded children, so a file that
                    // is both listed and found under a listed directory appears once, by equals.
                    Collection<File> allFiles = new HashSet<>();
                    allFiles.addAll(caseInsensitiveFiles);
                    allFiles.addAll(subFiles);

                    // Each path is rebuilt as a plain java.io.File, so the adapter receives
                    // ordinary File objects rather than whatever createCaseInsensitiveFile
                    // returned.
                    Collection<File> copies = ListTransformer.transform(allFiles, new SafeTransformer<File, File>() {
                        @Override
                        public File transform(File original) {
                            return new File(original.getPath());
                        }
                    });

                    final Map<File, InternalFileState> fileStates = fCmAdapter.getFileState(copies);

                    return new FileListCacheTransaction(fileStates);
                } finally {
                    fCancelled = false;
                }
            }
        });
    }

    private static Collection<File> findDirectories(Collection<File> originalFiles) {
        final Collection<File> folders = new ArrayList<>();
        for (File file : originalFiles) {
            if (file.isDirectory()) {
                folders.add(file);
            }
        }
        return folders;
    }

    /**
     * Collects the children of every directory into one HashSet, so overlapping trees such as d
     * and d/sub both listed add each child only once.
     */
    private Collection<File> getAllSubFiles(Collection<File> directories) {
        final Collection<File> subFiles = new HashSet<>();
        for (File folder : directories) {
            subFiles.addAll(getAllSubFiles(folder));
        }
        return subFiles;
    }

    private Collection<File> getAllSubFiles(File folder) {
        return FileLists.listAllChildren(folder, fForbiddenFileNames);
    }


    /**
     * Queries isLatest for every given file with no status filtering.
     */
    public RepositoryUpdateTransaction generateRepositoryUpdate(Collection<File> files) throws ConfigurationManagementException {
        return new IsLatestUpdateTransaction(fCmAdapter.isLatest(files));
    }

    public RepositoryUpdateTransaction generateRepositoryUpdate(Map<File, InternalFileState> fileStateMap) throws ConfigurationManagementException {
        return new IsLatestUpdateTransaction(getIsLatestMap(fileStateMap));
    }

    /**
     * Only files whose cached status implies a revision are sent to the adapter, so the
     * transaction has no entry for the others.
     */
    private Map<File, Boolean> getIsLatestMap(Map<File, InternalFileState> fAllFileState) throws ConfigurationManagementException {
        Collection<File> filesWithRevisions = getFilesWithRevisions(fAllFileState);
        return fCmAdapter.isLatest(filesWithRevisions);
    }

    private static Collection<File> getFilesWithRevisions(Map<File, InternalFileState> fAllFileState) {
        Collection<File> filesWithRevisions = new HashSet<>();
        for (Map.Entry<File, InternalFileState> entry : fAllFileState.entrySet()) {
            LocalStatus status = entry.getValue().getLocalStatus();
            // Entries with a null status are skipped rather than treated as having a revision.
            if (status != null && hasRevision(status)) {
                filesWithRevisions.add(entry.getKey());
            }
        }
        return filesWithRevisions;
    }

    /**
     * False for six statuses (not under CM, unknown, added, deleted, missing, ignored); any other
     * status counts as having a revision.
     */
    private static boolean hasRevision(LocalStatus status) {
        return (status != LocalStatus.NOT_UNDER_CM) && (status != LocalStatus.UNKNOWN) && (status != LocalStatus.ADDED) && (status != LocalStatus.DELETED) && (status != LocalStatus.MISSING) && (status != LocalStatus.IGNORED);
    }
}

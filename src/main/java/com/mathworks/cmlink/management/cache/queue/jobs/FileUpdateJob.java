/*
 * Queued request to refresh the status of a given set of files. Jobs of this kind merge with each
 * other by uniting their file sets. They merge into a folder job when every file lies under that
 * folder, and then the folder job is kept and this job's waiters move to it.
 */
package com.mathworks.cmlink.management.cache.queue.jobs;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.management.cache.queue.CmCacheUpdateJob;
import com.mathworks.cmlink.management.cache.transaction.CacheTransactionGenerator;
import com.mathworks.cmlink.management.cache.transaction.CmStatusCacheUpdateTransaction;

import java.io.File;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashSet;

public class FileUpdateJob extends BlockingCacheUpdateJob {
    private final Collection<File> fFiles;

    public FileUpdateJob(Collection<File> files) {
        // The files are copied into a set so duplicates collapse and later merges can add to it
        // without touching the caller's collection.
        fFiles = new HashSet<File>(files);
    }

    @Override
    public CmStatusCacheUpdateTransaction generate(CacheTransactionGenerator generator) throws ConfigurationManagementException {
        return generator.getUpdateTransactionFor(fFiles);
    }

    @Override
    public boolean canCombine(CmCacheUpdateJob otherMaybeUpdate) {
        boolean canCombine = false;
        if (otherMaybeUpdate instanceof FileUpdateJob) {
            canCombine = true;
        }
        else if (otherMaybeUpdate instanceof FolderUpdateJob) {
            // Defers to the folder's rule, so both sides agree on whether a file job and a folder
            // job merge.
            if (otherMaybeUpdate.canCombine(this)) {
                canCombine = true;
            }
        }

        return canCombine;
    }

    /**
     * Path.startsWith compares whole name elements, so /a/bc does not count as inside /a/b; an
     * empty file set returns true.
     */
    public boolean areFilesAllInRoot(File root) {
        final Path rootPath = root.getAbsoluteFile().toPath();
        boolean allFilesInRoot = true;
        for (File f : fFiles) {
            if (!f.getAbsoluteFile().toPath().startsWith(rootPath)) {
                allFilesInRoot = false;
                break;
            }
        }
        return allFilesInRoot;
    }

    @Override
    public CmCacheUpdateJob combine(CmCacheUpdateJob otherUpdate) {
        CmCacheUpdateJob combined;
        if (otherUpdate instanceof FolderUpdateJob) {
            // The folder job decides the result and survives, and this job only hands over its
            // statuses.
            combined = otherUpdate.combine(this);
        }
        else {
            // canCombine admits only file and folder jobs, so this cast holds whenever combine
            // follows a successful canCombine.
            FileUpdateJob otherFileUpdate = (FileUpdateJob) otherUpdate;
            fFiles.addAll(otherFileUpdate.fFiles);
            migrateCompletionStatuses(otherFileUpdate);
            combined = this;
        }

        return combined;
    }

    @Override
    public String toString() {
        if (fFiles.isEmpty()) {
            return "file update: no files";
        }
        else {
            return "file update: [" + fFiles.iterator().next().getAbsolutePath() + " + ...], " + hashCode();
        }
    }
}

/*
 * Queued request to refresh everything under one folder. It merges with another folder job when
 * either folder contains the other, and with a file job when all of that job's files lie inside
 * the folder. The surviving job is the outer folder, and it holds all the waiters.
 */
package com.mathworks.cmlink.management.cache.queue.jobs;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.management.cache.queue.CmCacheUpdateJob;
import com.mathworks.cmlink.management.cache.transaction.CacheTransactionGenerator;
import com.mathworks.cmlink.management.cache.transaction.CmStatusCacheUpdateTransaction;

import java.io.File;
import java.nio.file.Path;

public class FolderUpdateJob extends BlockingCacheUpdateJob {
    private final File fFolder;

    public FolderUpdateJob(File folder) {
        fFolder = folder;
    }

    @Override
    public CmStatusCacheUpdateTransaction generate(CacheTransactionGenerator generator) throws ConfigurationManagementException {
        return generator.getUpdateTransactionFor(fFolder);
    }

    @Override
    public boolean canCombine(CmCacheUpdateJob otherMaybeUpdate) {
        boolean canCombine = false;
        if (otherMaybeUpdate instanceof FolderUpdateJob) {
            FolderUpdateJob otherUpdate = (FolderUpdateJob) otherMaybeUpdate;
            Path otherFolderPath = otherUpdate.fFolder.getAbsoluteFile().toPath();
            Path thisFolderPath = fFolder.getAbsoluteFile().toPath();
            // The folders must be nested either way or equal: /p and /p/src combine, while /p/src
            // and /p/lib do not.
            if (otherFolderPath.startsWith(thisFolderPath) ||
                    thisFolderPath.startsWith(otherFolderPath)) {
                canCombine = true;
            }
        }
        else if (otherMaybeUpdate instanceof FileUpdateJob) {
            FileUpdateJob otherUpdate = (FileUpdateJob) otherMaybeUpdate;
            canCombine = otherUpdate.areFilesAllInRoot(fFolder);
        }

        return canCombine;
    }

    @Override
    public CmCacheUpdateJob combine(CmCacheUpdateJob otherUpdate) {
        CmCacheUpdateJob combined;
        if (otherUpdate instanceof FileUpdateJob) {
            // The file job's files lie under this folder, so its file list is dropped and only its
            // waiters are taken over.
            migrateCompletionStatuses((FileUpdateJob) otherUpdate);
            //keeping this job
            combined = this;
        }
        else {
            FolderUpdateJob folderUpdate = (FolderUpdateJob) otherUpdate;
            // Keeps whichever folder is the ancestor. Example: with this job at /p and the other
            // at /p/src, the other's path starts with /p, so this job stays. With this job at
            // /p/src and the other at /p, the check fails and /p survives with this job's
            // statuses. Equal paths keep this job.
            if (isChildUpdate(folderUpdate)) {
                migrateCompletionStatuses(folderUpdate);
                combined = this;
            }
            else {
                folderUpdate.migrateCompletionStatuses(this);
                combined = folderUpdate;
            }

        }
        return combined;
    }

    private boolean isChildUpdate(FolderUpdateJob folderUpdate) {
        return folderUpdate.fFolder.getAbsolutePath().startsWith(fFolder.getAbsolutePath());
    }

    @Override
    public String toString() {
        return "folder update: " + fFolder.getAbsolutePath() + ", " + hashCode();
    }
}

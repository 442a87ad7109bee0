/*
 * Queued request to refresh repository data for a set of files. Subset jobs merge by uniting their
 * file sets. When paired with a full repository job, the full job is kept and this job's waiters
 * move to it.
 */
package com.mathworks.cmlink.management.cache.queue.jobs;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.management.cache.queue.CmCacheUpdateJob;
import com.mathworks.cmlink.management.cache.transaction.CacheTransactionGenerator;
import com.mathworks.cmlink.management.cache.transaction.CmStatusCacheUpdateTransaction;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;

public class RepositorySubsetUpdateJob extends BlockingCacheUpdateJob {
    private final HashSet<File> fFiles;

    public RepositorySubsetUpdateJob(Collection<File> files) {
        // A private set, so duplicates collapse and merges can add files without changing the
        // caller's collection.
        fFiles = new HashSet<File>(files);
    }

    @Override
    public CmStatusCacheUpdateTransaction generate(CacheTransactionGenerator generator) throws ConfigurationManagementException {
        return generator.generateRepositoryUpdate(fFiles);
    }

    @Override
    public boolean canCombine(CmCacheUpdateJob otherMaybeUpdate) {
        return otherMaybeUpdate instanceof ReposiotoryUpdateJob ||
               otherMaybeUpdate instanceof RepositorySubsetUpdateJob;
    }

    @Override
    public CmCacheUpdateJob combine(CmCacheUpdateJob otherUpdate) {
        CmCacheUpdateJob combined;
        if (otherUpdate instanceof ReposiotoryUpdateJob) {
            // Hands off to the full update so that it survives whichever job started the merge.
            // Example: subset [a] combined with a full job returns the full job holding both
            // waiters.
            combined = otherUpdate.combine(this);
        }
        else {
            RepositorySubsetUpdateJob otherSubsetUpdate = (RepositorySubsetUpdateJob) otherUpdate;
            // Example: [a, b] merged with [b, c] gives [a, b, c] and carries both jobs' waiters.
            fFiles.addAll(otherSubsetUpdate.fFiles);
            migrateCompletionStatuses(otherSubsetUpdate);
            combined = this;
        }
        return combined;
    }

    @Override
    public String toString() {
        if (fFiles.isEmpty()) {
            return "repository update: no files";
        }
        return "repository update: [" + fFiles.iterator().next().getAbsolutePath() + " + ...], " + hashCode();
    }
}

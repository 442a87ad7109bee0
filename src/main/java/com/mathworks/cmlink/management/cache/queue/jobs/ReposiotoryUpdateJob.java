/*
 * Queued request for a full repository refresh. The supplied callable produces the state map only
 * when generate runs on the service loop. It absorbs any full or subset repository job, keeping
 * only their waiters, so several pending repository requests become one update.
 */
package com.mathworks.cmlink.management.cache.queue.jobs;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.management.cache.queue.CmCacheUpdateJob;
import com.mathworks.cmlink.management.cache.transaction.CacheTransactionGenerator;
import com.mathworks.cmlink.management.cache.transaction.CmStatusCacheUpdateTransaction;
import com.mathworks.cmlink.util.internalapi.InternalFileState;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;

public class ReposiotoryUpdateJob extends BlockingCacheUpdateJob {
    private final Callable<Map<File, InternalFileState>> fStateMapGenerator;

    public ReposiotoryUpdateJob(Callable<Map<File, InternalFileState>> stateMapGenerator) {
        fStateMapGenerator = stateMapGenerator;
    }

    @Override
    public CmStatusCacheUpdateTransaction generate(CacheTransactionGenerator generator) throws ConfigurationManagementException {
        try {
            // Failures from the callable or from the generator, including a
            // ConfigurationManagementException, are wrapped in a new
            // ConfigurationManagementException.
            return generator.generateRepositoryUpdate(fStateMapGenerator.call());
        }
        catch (Exception e) {
            throw new ConfigurationManagementException(e);
        }
    }

    @Override
    public boolean canCombine(CmCacheUpdateJob otherMaybeUpdate) {
        return otherMaybeUpdate instanceof ReposiotoryUpdateJob ||
               otherMaybeUpdate instanceof RepositorySubsetUpdateJob;
    }

    @Override
    public CmCacheUpdateJob combine(CmCacheUpdateJob otherUpdate) {
        // The cast holds for both kinds that canCombine admits; the other job's files are not
        // kept, only its waiters.
        migrateCompletionStatuses((BlockingCacheUpdateJob) otherUpdate);
        return this;
    }

    @Override
    public String toString() {
        return "full repository update, " + hashCode();
    }
}

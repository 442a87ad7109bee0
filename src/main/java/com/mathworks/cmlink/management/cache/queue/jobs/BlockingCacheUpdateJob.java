/*
 * Gives each job a way to block the caller that requested it. A job starts with one
 * CompletionStatus. When jobs merge, the surviving job takes over the absorbed job's statuses, so
 * a single error or completion reaches every caller whose request was folded into it.
 */
package com.mathworks.cmlink.management.cache.queue.jobs;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.management.cache.queue.CmCacheUpdateJob;
import com.mathworks.util.collections.CopyOnWriteList;

import java.util.Collection;

public abstract class BlockingCacheUpdateJob implements CmCacheUpdateJob {
    private final Collection<CompletionStatus> fCompletionStatuses;

    protected BlockingCacheUpdateJob() {
        fCompletionStatuses = new CopyOnWriteList<CompletionStatus>();
        fCompletionStatuses.add(new CompletionStatus());
    }

    /**
     * Called on the job that survives a merge; the absorbed job's statuses are appended here, and
     * workOn no longer holds the absorbed job.
     */
    protected void migrateCompletionStatuses(BlockingCacheUpdateJob deadJob) {
        for (CompletionStatus deadJobStatus : deadJob.fCompletionStatuses) {
            fCompletionStatuses.add(deadJobStatus);
        }
    }

	@Override
    public void setException(ConfigurationManagementException e) {
        for (CompletionStatus status : fCompletionStatuses) {
            status.setError(e);
        }
    }

    @Override
    public void markCompleted() {
        for (CompletionStatus status : fCompletionStatuses) {
            status.markCompleted();
        }
    }

    @Override
    public void awaitCompletion() throws ConfigurationManagementException {
        // Waits on each status in turn and throws from the first one that carries an error.
        for (CompletionStatus status : fCompletionStatuses) {
            status.awaitCompletion();
        }
    }
}

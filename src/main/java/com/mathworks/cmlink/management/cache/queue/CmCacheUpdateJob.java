/*
 * Contract for a queued status-cache refresh request. The service loop merges compatible jobs with
 * canCombine and combine, turns the result into a cache transaction through generate, then reports
 * any error and completion so that callers blocked in awaitCompletion resume.
 */
package com.mathworks.cmlink.management.cache.queue;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.management.cache.transaction.CacheTransactionGenerator;
import com.mathworks.cmlink.management.cache.transaction.CmStatusCacheUpdateTransaction;

public interface CmCacheUpdateJob {
    public CmStatusCacheUpdateTransaction generate(CacheTransactionGenerator generator) throws ConfigurationManagementException;

    public boolean canCombine(CmCacheUpdateJob otherMaybeUpdate);

    public CmCacheUpdateJob combine(CmCacheUpdateJob otherUpdate);

    public void awaitCompletion() throws ConfigurationManagementException;

    public void markCompleted();

    public void setException(ConfigurationManagementException e);
}

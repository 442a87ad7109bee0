/*
 * Keeps the CM status cache current through one background service loop, which refresh calls feed
 * with update jobs. Each public refresh wraps its request in a job, puts it on a shared blocking
 * queue and blocks until the loop marks that job completed. The loop is submitted to the executor
 * by start. It takes every waiting job and merges those that can combine with the first. It turns
 * the merged job into a transaction and inserts it into the cache, and requeues the jobs that did
 * not merge. The fStopped flag, set by markStopped, ends the loop and releases any caller still
 * waiting.
 */
package com.mathworks.cmlink.management.cache.queue;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.TerminationListener;
import com.mathworks.cmlink.management.cache.queue.jobs.FileUpdateJob;
import com.mathworks.cmlink.management.cache.queue.jobs.FolderUpdateJob;
import com.mathworks.cmlink.management.cache.queue.jobs.ReposiotoryUpdateJob;
import com.mathworks.cmlink.management.cache.queue.jobs.RepositorySubsetUpdateJob;
import com.mathworks.cmlink.management.cache.transaction.CacheTransactionGenerator;
import com.mathworks.cmlink.management.cache.transaction.TransactionManagingCmCache;
import com.mathworks.cmlink.util.events.EventBroadcastingCMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalFileState;
import com.mathworks.cmlink.util.logging.CmLinkLoggerContainer;
import com.mathworks.toolbox.cmlinkutils.logging.CompUtilsLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;

public class JobQueuingCmStatusCache extends TransactionManagingCmCache {
    /**
     * Builds transactions from the adapter; it is used by the service loop, cancelled on
     * termination and stopped by markStopped.
     */
    private final CacheTransactionGenerator fCacheTransactionGenerator;
    private final ExecutorService fExecutorService;
    private final File fCacheRoot;
    private final EventBroadcastingCMAdapter fCMAdapter;
    /**
     * Handle for the running loop; start sets it and stop cancels it so that a blocked take is
     * interrupted.
     */
    private volatile Future<Void> fServiceLoopFuture = null;
    /**
     * Pending jobs, filled by caller threads and by the loop's requeuing, and emptied by the loop
     * and by stop.
     */
    private final BlockingQueue<CmCacheUpdateJob> fJobQueue;
    /**
     * Volatile so that caller threads and the loop see a stop at once; once it is true, no job is
     * run and every queued or newly added job is marked completed without an error.
     */
    private volatile boolean fStopped = false;
    private final CompUtilsLogger fLogger = CmLinkLoggerContainer.getLogger();

    private JobQueuingCmStatusCache(EventBroadcastingCMAdapter cmAdapter, File cacheRoot, ExecutorService executorService) {
        super(cacheRoot);
        // The deque is created without a capacity, so adding a job does not make the caller wait.
        fJobQueue = new LinkedBlockingDeque<CmCacheUpdateJob>();
        fCacheTransactionGenerator = new CacheTransactionGenerator(cmAdapter);
        fExecutorService = executorService;
        fCacheRoot = cacheRoot;
        fCMAdapter = cmAdapter;
    }

    public static JobQueuingCmStatusCache newInstance(EventBroadcastingCMAdapter cmAdapter, ApplicationInteractor interactor, File cacheRoot, ExecutorService executorService) {
        JobQueuingCmStatusCache cache = new JobQueuingCmStatusCache(cmAdapter, cacheRoot, executorService);
        // The loop has to be running before the instance is handed out, because each refresh
        // blocks until the loop completes its job.
        cache.start();
        cache.handleCancelEvents(interactor);
        return cache;
    }

    private void handleCancelEvents(ApplicationInteractor interactor) {
        TerminationListener o = new TerminationListener() {
            @Override
            public void terminate() {
                cmTerminateCalled();
            }
        };

        interactor.getTerminator().subscribe(o);
    }

    /**
     * Termination cancels only the generator's current work; the queue and the loop keep running.
     */
    private void cmTerminateCalled() {
        fCacheTransactionGenerator.cancel();
    }

    private void start() {
        fServiceLoopFuture = fExecutorService.submit(new Callable<Void>() {
            public Void call() throws Exception {
                // Each pass blocks for jobs, runs one merged update and repeats until stopped. An
                // interrupt from stop's cancel surfaces as InterruptedException, after which
                // fStopped is checked again; other exceptions are logged so that the loop keeps
                // running.
                while (!fStopped) {
                    try {
                        workOn(takeAllJobs());
                    }
                    catch (InterruptedException ignored) {
                        //ignore, and do the work that's waiting for us
                    }
                    catch (Exception swallow) {
                        // Runtime failures from workOn arrive here after its finally block has
                        // already marked the job completed, so those callers return without an
                        // error.
                        fLogger.log("exception in service loop");
                        fLogger.logException(swallow, Thread.currentThread().getStackTrace()[0]);
                    }
                }
                return null;
            }
        });
    }

    private void addJobToQueue(CmCacheUpdateJob job) {
        // A job that arrives after a stop is released at once, so its caller does not wait
        // forever.
        if (fStopped) {
            job.markCompleted();
            return;
        }

        fJobQueue.add(job);
        // Checks again after the add, in case stop drained the queue between the first check and
        // the add. If the remove succeeds, this thread releases the job; if it fails, another
        // thread has already taken it.
        if (fStopped && fJobQueue.remove(job)) {
            job.markCompleted();
        }
    }

    private void markAllCompleted(Collection<CmCacheUpdateJob> jobs) {
        for (CmCacheUpdateJob job : jobs) {
            job.markCompleted();
        }
    }

    private Collection<CmCacheUpdateJob> takeAllJobs() throws InterruptedException {
        Collection<CmCacheUpdateJob> allJobs = new ArrayList<CmCacheUpdateJob>();
        // take blocks until at least one job is queued, and drainTo then collects the rest without
        // waiting, so a batch is never empty.
        allJobs.add(fJobQueue.take());
        fJobQueue.drainTo(allJobs);
        return allJobs;
    }

    private void workOn(Collection<CmCacheUpdateJob> jobs) {
        // After a stop the batch is released without being run, and its callers see normal
        // completion.
        if (fStopped) {
            markAllCompleted(jobs);
            return;
        }

        Iterator<CmCacheUpdateJob> iterator = jobs.iterator();

        if (!iterator.hasNext()) {
            return;
        }

        //use the first job in the queue to start.  See what can be merged with it; the rest go back on the queue.
        CmCacheUpdateJob update = iterator.next();
        // Merging is tried only against the running result. Example: with the batch [file /p/a,
        // folder /p, folder /q], the file job's canCombine defers to the folder. combine then
        // returns folder /p holding both callers' statuses, and folder /q is requeued for the next
        // pass.
        while (iterator.hasNext()) {
            CmCacheUpdateJob unmergedUpdate = iterator.next();

            if (update.canCombine(unmergedUpdate)) {
                update = update.combine(unmergedUpdate);
            }
            else {
                addJobToQueue(unmergedUpdate);
            }
        }

        try {
            // The transaction from generate is applied to the cache through the inherited
            // insertUpdateIntoCache.
            insertUpdateIntoCache(update.generate(fCacheTransactionGenerator));
        }
        catch (ConfigurationManagementException e) {
            // The error is stored in every merged caller's status before the finally marks them
            // completed, so each awaitCompletion rethrows it.
            update.setException(e);
        }
        finally {
            update.markCompleted();
        }
    }

    private void stop() {
        // The flag is set first, so addJobToQueue and workOn stop accepting work before the loop
        // is interrupted and the leftover jobs are drained and released.
        fStopped = true;
        fServiceLoopFuture.cancel(true);
        Collection<CmCacheUpdateJob> remainingJobs = new ArrayList<CmCacheUpdateJob>();
        fJobQueue.drainTo(remainingJobs);
        markAllCompleted(remainingJobs);
    }

    @Override
    public void waitForAllUpdatesToFinish() {
        //each refresh waits for its own job to complete
    }

    @Override
    public void refresh() throws ConfigurationManagementException {
        // A whole-cache refresh is a folder update of the cache root, so it can merge with any
        // pending job whose files or folder lie inside that root.
        refresh(fCacheRoot);

    }

    @Override
    public void refresh(Collection<File> files) throws ConfigurationManagementException {
        CmCacheUpdateJob job = new FileUpdateJob(files);
        addJobToQueue(job);
        // Blocks until the loop completes this job or the job it was merged into, then rethrows
        // any error from that merged update.
        job.awaitCompletion();
    }

    @Override
    public void refresh(File folder) throws ConfigurationManagementException {
        CmCacheUpdateJob job = new FolderUpdateJob(folder);
        addJobToQueue(job);
        job.awaitCompletion();
    }

    @Override
    public void refreshRepositoryData() throws ConfigurationManagementException {
        // The state map comes from copyFileStateCache, called when the loop generates the
        // transaction rather than when the request is queued.
        CmCacheUpdateJob job = new ReposiotoryUpdateJob(new Callable<Map<File, InternalFileState>>() {
            public Map<File, InternalFileState> call() throws Exception {
                return copyFileStateCache();
            }
        });
        addJobToQueue(job);
        job.awaitCompletion();
    }

    @Override
    public void refreshRepositoryData(Collection<File> files) throws ConfigurationManagementException {
        CmCacheUpdateJob job = new RepositorySubsetUpdateJob(files);
        addJobToQueue(job);
        job.awaitCompletion();
    }

    @Override
    public EventBroadcastingCMAdapter getAdapter() {
        return fCMAdapter;
    }

    @Override
    public boolean usingCM() {
        return true;
    }

    @Override
    public void markStopped() {
        // Every waiting caller is released before the generator is stopped; stop does not wait for
        // a job already inside generate.
        stop();
        fCacheTransactionGenerator.stop();
    }

    @Override
    public File getRoot() {
        return fCacheRoot;
    }
}

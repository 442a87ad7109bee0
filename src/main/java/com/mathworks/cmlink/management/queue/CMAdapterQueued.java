/*
 * Wraps an adapter so that each operation shown is handed to a CMQueue. The queue runs it on the
 * shared thread pool, publishes a busy message while it runs, and refuses work once the queue is
 * disposed. Each override builds an anonymous Callable that calls the decorator's super
 * implementation. It also passes a resource key for the busy message and states whether the
 * queue's interrupt may cut the task short. Most queries, and connect and disconnect, are flagged
 * cancellable. Operations that add, remove, move, check out, check in, update, fetch, export or
 * resolve files are not, so an interrupt leaves them to finish.
 */
package com.mathworks.cmlink.management.queue;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.ConflictedRevisions;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.api.customization.CoreAction;
import com.mathworks.cmlink.util.decoration.CMAdapterInjectableDecorator;
import com.mathworks.cmlink.util.interactor.CMMonitor;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalFileState;

import java.io.File;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Callable;

public class CMAdapterQueued extends CMAdapterInjectableDecorator {

    /**
     * Queue that runs and tracks every call; disposing or interrupting it affects all tasks this
     * adapter submits, and those of any other decorator given the same instance.
     */
    private final CMQueue fCMQueue;

    /**
     * The supplied queue decides which monitor hears busy and free events and whether interrupt
     * can terminate anything.
     */
    public CMAdapterQueued(InternalCMAdapter aDelegate, CMQueue aCMQueue) {
        super(aDelegate);
        fCMQueue = aCMQueue;
    }

    /**
     * Builds a private queue whose monitor ignores busy and free events and which has no
     * terminator, so CMQueue.interrupt on it never terminates a running task.
     */
    public CMAdapterQueued(InternalCMAdapter aDelegate) {
        this(aDelegate, new CMQueue(new CMMonitor() {
            @Override
            public void sendCMBusyEvent(String aMessage) {
                // No op
            }

            @Override
            public void sendCMFreeEvent() {
                // No op
            }
        }));
    }

    @Override
    public boolean isReady() {
        // Uses the error-tolerant path. If the wrapped call fails, including the abort raised by a
        // disposed queue, callers get false instead of an exception, so a failing or stopped
        // adapter reads as not ready.
        return fCMQueue.executeInThreadPoolReturningDefaultValueOnError("cmTask.isReady",
                true,
                new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        // The qualified super call forwards to the delegate; calling isReady()
                        // here would recurse back into this queued override.
                        return CMAdapterQueued.super.isReady();
                    }
                },
                false);
    }

    @Override
    public Map<File, InternalFileState> getFileState(final Collection<File> aFiles) throws ConfigurationManagementException {
        // State queries are cancellable. The resource key is shared with
        // getStateForAllKnownFilesRecursively, so both show the same busy message, and the
        // delegate's map comes back through the queue.
        return fCMQueue.executeInThreadPool(
                    "cmTask.getCheckedOutStatus",
                    true,
                    new Callable<Map<File, InternalFileState>>() {
                        public Map<File, InternalFileState> call() throws ConfigurationManagementException {
                            return CMAdapterQueued.super.getFileState(aFiles);
                        }
                    }
            );
    }

    @Override
    public Map<File, InternalFileState> getStateForAllKnownFilesRecursively(final File aFile) throws ConfigurationManagementException {
        // Same key and cancellable flag as getFileState; the walk below aFile happens entirely
        // inside the delegate, on the pool thread.
        return fCMQueue.executeInThreadPool(
                    "cmTask.getCheckedOutStatus",
                    true,
                    new Callable<Map<File, InternalFileState>>() {
                        public Map<File, InternalFileState> call() throws ConfigurationManagementException {
                            return CMAdapterQueued.super.getStateForAllKnownFilesRecursively(aFile);
                        }
                    }
            );
    }

    @Override
    public void add(final Collection<File> aFiles) throws ConfigurationManagementException {
        // Not cancellable, so an interrupt during an add does not call the terminator; the Void
        // result of the queue is discarded.
        fCMQueue.executeInThreadPool(
                    "cmTask.add",
                    false,
                    new Callable<Void>() {
                        public Void call() throws ConfigurationManagementException {
                            CMAdapterQueued.super.add(aFiles);
                            // A Callable<Void> must still return a value, and null is the only
                            // Void value.
                            return null;
                        }
                    }
            );
    }

    @Override
    public void remove(final Collection<File> aFiles) throws ConfigurationManagementException {
        // Removal, like add, is flagged non-cancellable.
        fCMQueue.executeInThreadPool(
                    "cmTask.remove",
                    false,
                    new Callable<Void>() {
                        public Void call() throws ConfigurationManagementException {
                            CMAdapterQueued.super.remove(aFiles);
                            return null;
                        }
                    }
            );
    }

    /**
     * Runs an action the caller builds. Unlike the other methods, the busy description and the
     * cancellable flag come from the action's getDescription and canCancel instead of a resource
     * key.
     */
    public void process(final CoreAction anAction) throws ConfigurationManagementException {
        fCMQueue.executeInThreadPool(anAction);
    }

    @Override
    public void moveFile(final File anOldLocation, final File aNewLocation) throws ConfigurationManagementException {
        // Both paths are captured as finals for the anonymous callable; the move is
        // non-cancellable.
        fCMQueue.executeInThreadPool(
                    "cmTask.move",
                    false,
                    new Callable<Void>() {
                        public Void call() throws ConfigurationManagementException {
                            CMAdapterQueued.super.moveFile(anOldLocation, aNewLocation);
                            return null;
                        }
                    }
            );
    }

    @Override
    public String getRepositorySpecifier(final File aSandbox) throws ConfigurationManagementException {
        // Resolving the repository for a sandbox is a query and is flagged cancellable.
        return fCMQueue.executeInThreadPool("cmTask.repositoryResolve",
                    true,
                    new Callable<String>() {
                        public String call() throws ConfigurationManagementException {
                            return CMAdapterQueued.super.getRepositorySpecifier(aSandbox);
                        }
                    }
            );
    }

    @Override
    public void checkout(final Collection<File> aFiles) throws ConfigurationManagementException {
        // Non-cancellable, like the other operations that change working-copy state.
        fCMQueue.executeInThreadPool("cmTask.checkout",
                     false,
                     new Callable<Void>() {
                         public Void call() throws ConfigurationManagementException {
                             CMAdapterQueued.super.checkout(aFiles);
                             return null;
                         }
                     }
            );
    }

    @Override
    public void uncheckout(final Collection<File> aFiles, final Attribute... anAttrs) throws ConfigurationManagementException {
        // The attribute varargs array is captured and handed to the delegate as an array,
        // unchanged.
        fCMQueue.executeInThreadPool("cmTask.uncheckout",
                    false,
                    new Callable<Void>() {
                        public Void call() throws ConfigurationManagementException {
                            CMAdapterQueued.super.uncheckout(aFiles, anAttrs);
                            return null;
                        }
                    }
            );
    }

    @Override
    public void checkin(final Collection<File> aFiles, final String comment) throws ConfigurationManagementException {
        // Both checkin overloads share the "cmTask.checkin" key, so the busy message is the same
        // for a batch and for a single file.
        fCMQueue.executeInThreadPool("cmTask.checkin",
                    false,
                    new Callable<Void>() {
                        public Void call() throws ConfigurationManagementException {
                            CMAdapterQueued.super.checkin(aFiles, comment);
                            return null;
                        }
                    }
            );
    }

    @Override
    public void checkin(final File aFile, final String comment) throws ConfigurationManagementException {
        // Single-file variant; it forwards to the delegate's single-file checkin instead of
        // wrapping the file in a collection.
        fCMQueue.executeInThreadPool("cmTask.checkin",
                    false,
                    new Callable<Void>() {
                        public Void call() throws ConfigurationManagementException {
                            CMAdapterQueued.super.checkin(aFile, comment);
                            return null;
                        }
                    }
            );
    }

    @Override
    public void getLatest(final Collection<File> aFiles) throws ConfigurationManagementException {
        // Flagged non-cancellable, like the other operations that act on files.
        fCMQueue.executeInThreadPool("cmTask.getLatest",
                    false,
                    new Callable<Void>() {

                        public Void call() throws ConfigurationManagementException {
                            CMAdapterQueued.super.getLatest(aFiles);
                            return null;
                        }
                    }
            );
    }

    @Override
    public Map<File, Boolean> isLatest(final Collection<File> aFiles) throws ConfigurationManagementException {
        // The staleness check is a query and is cancellable; the map from each file to its latest
        // flag comes from the delegate.
        return fCMQueue.executeInThreadPool(
                    "cmTask.isLatest",
                    true,
                    new Callable<Map<File, Boolean>>() {
                        public Map<File, Boolean> call() throws ConfigurationManagementException {
                            return CMAdapterQueued.super.isLatest(aFiles);
                        }
                    }
            );
    }

    @Override
    public void update(final File aRoot) throws ConfigurationManagementException {
        // The update of the tree under aRoot is non-cancellable.
        fCMQueue.executeInThreadPool("cmTask.update",
                    false,
                    new Callable<Void>() {
                        public Void call() throws ConfigurationManagementException {
                            CMAdapterQueued.super.update(aRoot);
                            return null;
                        }
                    }
            );
    }

    @Override
    public void connect() throws ConfigurationManagementException {
        // Connect and disconnect are both cancellable, so when the queue has a terminator, an
        // interrupt can stop a connect that is still in progress.
        fCMQueue.executeInThreadPool("cmTask.connect",
                    true,
                    new Callable<Void>() {
                        public Void call() throws ConfigurationManagementException {
                            CMAdapterQueued.super.connect();
                            return null;
                        }
                    }
            );
    }

    @Override
    public void disconnect() throws ConfigurationManagementException {
        fCMQueue.executeInThreadPool("cmTask.disconnect",
                    true,
                    new Callable<Void>() {
                        public Void call() throws ConfigurationManagementException {
                            CMAdapterQueued.super.disconnect();
                            return null;
                        }
                    }
            );
    }

    @Override
    public void getRevision(final Map<File, Revision> aFileRevisionMap) throws ConfigurationManagementException {
        // Uses the "cmTask.revert" key for the busy message while fetching the requested
        // revisions; non-cancellable.
        fCMQueue.executeInThreadPool("cmTask.revert",
                    false,
                    new Callable<Void>() {
                        public Void call() throws ConfigurationManagementException {
                            CMAdapterQueued.super.getRevision(aFileRevisionMap);
                            return null;
                        }
                    }
            );
    }

    @Override
    public void export(final Map<File, Revision> aFileVersionMap, final Map<File, File> CMFilesAndFSCounterparts) throws ConfigurationManagementException {
        // Both maps are passed straight through to the delegate; export runs non-cancellable.
        fCMQueue.executeInThreadPool("cmTask.export",
                    false,
                    new Callable<Void>() {
                        public Void call() throws ConfigurationManagementException {
                            CMAdapterQueued.super.export(aFileVersionMap, CMFilesAndFSCounterparts);
                            return null;
                        }
                    }
            );
    }

    @Override
    public void resolveConflict(final File aConflictedFile) throws ConfigurationManagementException {
        // Resolve shares its key with getRevisionCausingConflict, so both show the same busy
        // message.
        fCMQueue.executeInThreadPool("cmTask.resolve",
                    false,
                    new Callable<Void>() {
                        public Void call() throws ConfigurationManagementException {
                            CMAdapterQueued.super.resolveConflict(aConflictedFile);
                            return null;
                        }
                    }
            );
    }

    @Override
    public ConflictedRevisions getRevisionCausingConflict(final File fileInSandbox) throws ConfigurationManagementException {
        // Although it only returns data, this query is flagged non-cancellable, so interrupt
        // leaves it running.
        return fCMQueue.executeInThreadPool("cmTask.resolve",
                    false,
                    new Callable<ConflictedRevisions>() {
                        public ConflictedRevisions call() throws ConfigurationManagementException {
                            return CMAdapterQueued.super.getRevisionCausingConflict(fileInSandbox);
                        }
                    }
            );
    }

    @Override
    public Collection<Revision> listRevisions(final File aFile) throws ConfigurationManagementException {
        // Listing revisions is cancellable.
        return fCMQueue.executeInThreadPool("cmTask.listRevisions",
                    true,
                    new Callable<Collection<Revision>>() {
                        public Collection<Revision> call() throws ConfigurationManagementException {
                            return CMAdapterQueued.super.listRevisions(aFile);
                        }
                    }
            );
    }

    @Override
    public Map<File, Boolean> isStored(final Collection<File> fileList) throws ConfigurationManagementException
    {
        // The stored-in-repository check is cancellable; as with the other queries, a
        // ConfigurationManagementException from the delegate or the queue reaches the caller.
        return fCMQueue.executeInThreadPool("cmTask.isStored",
                        true,
                        new Callable<Map<File, Boolean>>() {
                            public Map<File, Boolean> call() throws ConfigurationManagementException {
                                return CMAdapterQueued.super.isStored(fileList);
                            }
                        }
                );

    }
}

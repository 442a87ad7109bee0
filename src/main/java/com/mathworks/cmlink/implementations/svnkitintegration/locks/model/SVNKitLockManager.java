/*
 * Builds a tree of Subversion locks for a working copy and releases them. newInstance opens a
 * repository session at the URL of the adapter's root, authenticated through the adapter's own
 * authentication manager. update fetches every lock on the server, checks which of them the local
 * working copy also holds, wraps each as an SVNLockedFilePath and pushes the list into
 * fLockedFileTree. That list is kept in fRecentFilePaths so setGroupByUser can rebuild the tree
 * without another server call. unlockLocalLocks and breakRemoteLocks release locks one by one
 * under a cancellable progress task, then refresh with update.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.locks.model;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementAbortException;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.ProgressIndicator;
import com.mathworks.cmlink.implementations.svncore.resources.SVNResources;
import com.mathworks.cmlink.implementations.svnkitintegration.Cancellable;
import com.mathworks.cmlink.implementations.svnkitintegration.ClientManagerContainer;
import com.mathworks.cmlink.implementations.svnkitintegration.SVNKitCanceller;
import com.mathworks.cmlink.implementations.svnkitintegration.SVNKitException;
import com.mathworks.cmlink.implementations.svnkitintegration.connection.ConnectingSVNKitAdapter;
import com.mathworks.cmlink.implementations.svnkitintegration.connection.auth.InteractiveAuthenticationProvider;
import com.mathworks.cmlink.implementations.svnkitintegration.status.SVNKitStatusFetcher;
import com.mathworks.cmlink.util.internalapi.InternalFileState;
import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntry;
import com.mathworks.toolbox.cmlinkutils.trees.path.UpdatablePathEntryTree;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.collections.Transformer;
import com.mathworks.toolbox.shared.computils.progress.BasicProgressController;
import com.mathworks.toolbox.shared.computils.progress.DefinitionBuilder;
import com.mathworks.toolbox.shared.computils.progress.MutableProgressTask;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.util.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections15.Factory;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLock;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.auth.ISVNAuthenticationManager;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.wc.SVNWCClient;

public class SVNKitLockManager implements Disposable {
    private final SVNRepository fReposistory;
    /**
     * The tree starts empty under a root with an empty path and no user. That root equals the one
     * SVNLockedFileParentPath.getParent returns for ungrouped entries, so those entries hang
     * directly under it.
     */
    private final UpdatablePathEntryTree<String> fLockedFileTree = UpdatablePathEntryTree.generateFor(new ArrayList<PathEntry<String>>(),
            new SVNLockedFileParentPath("", null));
    private final ApplicationInteractor fApplicationInteractor;
    private final ProgressController fProgressController = new BasicProgressController();

    private final ConnectingSVNKitAdapter fSVNKitAdapter;
    /**
     * Passed as the path to getRepositoryPath, getLocks and getFullPath, so all three resolve
     * against the session's own URL.
     */
    private final String fReposistoryRoot = "";

    private volatile boolean fGroupByUser;
    /**
     * Stays null until the first successful update, so switching the grouping before then only
     * records the flag.
     */
    private volatile Collection<PathEntry<String>> fRecentFilePaths;

    /**
     * Any SVNException from parsing the URL or creating the session is rethrown wrapped in
     * SVNKitException.
     */
    public static SVNKitLockManager newInstance(ConnectingSVNKitAdapter adapter, ApplicationInteractor applicationInteractor) throws ConfigurationManagementException {
        String respositorySpecifier = adapter.getRepositorySpecifier(adapter.getRoot());

        try {
            SVNRepository repository = SVNRepositoryFactory.create(SVNURL.parseURIDecoded(respositorySpecifier));
            repository.setAuthenticationManager(useExistingAuthentication(adapter, applicationInteractor));
            return new SVNKitLockManager(adapter, repository, applicationInteractor);
        } catch (SVNException e) {
            throw new SVNKitException(e);
        }
    }

    /**
     * Installs an interactive provider on the adapter's container before reading its manager, so
     * prompts for credentials go through applicationInteractor.
     */
    private static ISVNAuthenticationManager useExistingAuthentication(ConnectingSVNKitAdapter adapter, ApplicationInteractor applicationInteractor) {
        final ClientManagerContainer clientManagerContainer = adapter.getClientManagerContainer();
        clientManagerContainer.setAuthenticationProvider(new InteractiveAuthenticationProvider(applicationInteractor));
        return clientManagerContainer.getAuthenticationManger();
    }

    private SVNKitLockManager(ConnectingSVNKitAdapter adapter, SVNRepository repos, ApplicationInteractor applicationInteractor) {
        fSVNKitAdapter = adapter;
        fApplicationInteractor = applicationInteractor;
        fReposistory = repos;
        fGroupByUser = false;
    }

    public UpdatablePathEntryTree<String> getFileLockTree() {
        return fLockedFileTree;
    }

    public void setGroupByUser(boolean b) throws ConfigurationManagementException {
        // The flag is set before the rebuild because the transformer in switchGroupTypeView reads
        // fGroupByUser.
        fGroupByUser = b;
        switchGroupTypeView();
    }

    public boolean getGroupByUser() {
        return fGroupByUser;
    }

    private void switchGroupTypeView() throws ConfigurationManagementException {
        if (fRecentFilePaths != null) {
            try {
                final String rootPath = fReposistory.getRepositoryPath(fReposistoryRoot);

                // Each entry is recreated with the same lock and local flag but the new grouping.
                // Any entry that is not an SVNLockedFilePath maps to null. fRecentFilePaths itself
                // is not replaced.
                fLockedFileTree.update(ListTransformer.transform(fRecentFilePaths, new SafeTransformer<PathEntry<String>, PathEntry<String>>() {
                    public PathEntry<String> transform(PathEntry<String> pathEntry) {
                        if (pathEntry instanceof SVNLockedFilePath) {
                            SVNLock lock = ((SVNLockedFilePath) pathEntry).getLock();
                            return new SVNLockedFilePath(lock, rootPath, ((SVNLockedFilePath) pathEntry).getLocal(), fGroupByUser);
                        }
                        return null;
                    }
                }));
            } catch (SVNException e) {
                throw new SVNKitException(e);
            }
        }
    }

    /**
     * Remote locks are fetched first because the local check only looks at files the server
     * reports as locked. For example, if the server lists locks on a.m and b.m and the working
     * copy holds only a.m, a.m's entry gets local=true and b.m's gets false. contains() works
     * because getLocalLocks returns the same wrapped lock objects it was given.
     */
    public void update() throws ConfigurationManagementException {
        try {
            final String rootPath = fReposistory.getRepositoryPath(fReposistoryRoot);
            final Collection<SVNLock> remoteLocks = getRepositoryLocks();
            final Collection<SVNLock> localLocks = getLocalLocks(remoteLocks);
            final Collection<PathEntry<String>> paths = ListTransformer.transform(remoteLocks, new SafeTransformer<SVNLock, PathEntry<String>>() {
                @Override
                public SVNLockedFilePath transform(SVNLock svnLock) {
                    return new SVNLockedFilePath(svnLock, rootPath, localLocks.contains(svnLock), fGroupByUser);
                }
            });

            // Stored before the tree update so a later regrouping rebuilds from this list.
            fRecentFilePaths = paths;
            fLockedFileTree.update(paths);
        } catch (SVNException e) {
            throw new SVNKitException(e);
        }
    }

    public Collection<SVNLock> getRepositoryLocks() throws ConfigurationManagementException {
        final Cancellable cancellable = fSVNKitAdapter.getCancellable();
        // The adapter's cancellable is shared, so a cancel left over from an earlier operation is
        // cleared first.
        cancellable.reset();
        try (MutableProgressTask progress = createTask("locks.progress.refresh.all", cancellable)) {
            final List<SVNLock> locks = Arrays.asList(fReposistory.getLocks(fReposistoryRoot));
            // Cancellation is only checked after getLocks returns. A cancel requested during the
            // call therefore takes effect afterwards.
            checkNotCancelled(cancellable);
            // Each lock is wrapped with EqualityDefinedSVNLock.newInstance, and update's
            // contains() check compares against these wrapped objects.
            return ListTransformer.transform(locks, new SafeTransformer<SVNLock, SVNLock>() {
                @Override
                public SVNLock transform(SVNLock svnLock) {
                    return EqualityDefinedSVNLock.newInstance(svnLock);
                }
            });
        } catch (SVNException e) {
            throw new SVNKitException(e);
        }
    }

    /**
     * Maps each lock to its working-copy file, asks the status fetcher for the state of those
     * files, and keeps the locks whose file reports hasLock. Files without a lock yield null
     * instead of a lock. The result is a HashSet of the lock objects passed in.
     */
    public Collection<SVNLock> getLocalLocks(Collection<SVNLock> locks) throws ConfigurationManagementException {
        final SVNKitCanceller cancellable = new SVNKitCanceller();
        try (MutableProgressTask progress = createTask("locks.progress.refresh.local", cancellable)) {
            final SVNKitStatusFetcher fetcher = new SVNKitStatusFetcher(
                    fSVNKitAdapter.getClientManager(),
                    cancellable,
                    adapt(progress));

            // Checked once, before the status fetch starts.
            checkNotCancelled(cancellable);

            final Map<File, SVNLock> lockedFiles = ListTransformer.asMap(
                    locks,
                    new Transformer<SVNLock, File, ConfigurationManagementException>() {
                        public File transform(SVNLock svnLock) throws ConfigurationManagementException {
                            return asFile(svnLock);
                        }
                    });

            return ListTransformer.transformWithFactory(
                    fetcher.getFileState(lockedFiles.keySet(), fSVNKitAdapter.getRoot()).entrySet(),
                    new SafeTransformer<Map.Entry<File, InternalFileState>, SVNLock>() {
                        @Override
                        public SVNLock transform(Map.Entry<File, InternalFileState> e) {
                            return e.getValue().hasLock() ? lockedFiles.get(e.getKey()) : null;
                        }
                    }, new Factory<Collection<SVNLock>>() {
                        public Collection<SVNLock> create() {
                            return new HashSet<SVNLock>();
                        }
                    });
        }
    }

    private static ProgressIndicator adapt(final MutableProgressTask task) {
        return new ProgressIndicator() {
            public void setProgress(double v) {
                // The fetcher reports on a 0–100 scale, while the task takes 0–1: 50 becomes 0.5.
                task.setProgress(v / 100);
            }

            public void setCurrentMessage(String s) {
                task.setMessage(s);
            }
        };
    }

    /**
     * Forwards a cancel from the progress framework to the SVNKit cancellable, whose flag
     * checkNotCancelled reads.
     */
    private static com.mathworks.toolbox.shared.computils.progress.Cancellable adapt(final Cancellable cancellable) {
        return new com.mathworks.toolbox.shared.computils.progress.Cancellable() {
            public void cancel() {
                cancellable.cancel();
            }
        };
    }

    /**
     * If the session root's full path is /repo/trunk and the lock's is /repo/trunk/src/a.m, the
     * relative path is /src/a.m, resolved under the adapter's root. The lock path must lie under
     * the session root, or the substring is wrong or throws.
     */
    public File asFile(SVNLock lock) throws ConfigurationManagementException {
        String relativePath = getRelativePath(lock);
        return new File(fSVNKitAdapter.getRoot(), relativePath);
    }

    private String getRelativePath(SVNLock lock) throws ConfigurationManagementException {
        try {
            String fullPath = fReposistory.getFullPath(lock.getPath());
            String fullRootPath = fReposistory.getFullPath(fReposistoryRoot);

            // Strips as many leading characters as the root path has, so the result keeps the
            // separator that follows the root.
            return fullPath.substring(fullRootPath.length());
        } catch (SVNException e) {
            throw new SVNKitException(e);
        }
    }

    private void unlockLocalLock(SVNLock lock) throws ConfigurationManagementException {
        final SVNWCClient workingCopyClient = getWorkingCopyClient();
        File path = asFile(lock);

        try {
            // The true argument breaks the lock even when another user owns it.
            workingCopyClient.doUnlock(new File[]{path}, true);
        } catch (SVNException e) {
            throw new SVNKitException(e);
        }
    }

    private SVNWCClient getWorkingCopyClient() {
        return fSVNKitAdapter.getClientManager().getWCClient();
    }

    private void breakRemoteLock(SVNLock lock) throws ConfigurationManagementException {
        try {
            String relativePath = getRelativePath(lock);
            // The false argument tells SVNKit the relative path is not yet URL-encoded.
            SVNURL allPath = fReposistory.getLocation().appendPath(relativePath, false);

            final SVNWCClient workingCopyClient = getWorkingCopyClient();
            workingCopyClient.doUnlock(new SVNURL[]{allPath}, true);

            // Refreshes after every single lock, so breaking n locks costs n refreshes plus the
            // one in breakRemoteLocks' finally.
            update();
        } catch (SVNException e) {
            throw new SVNKitException(e);
        }
    }

    public String getRespositoryLocation() {
        return fReposistory.getLocation().toDecodedString();
    }

    public void dispose() {
        fReposistory.closeSession();
    }

    /**
     * An empty collection returns at once, with no status broadcast and no refresh. Otherwise the
     * loop stops at the first cancel or failure. The finally block still broadcasts a status
     * change and refreshes, so the tree shows whatever was already released.
     */
    public void unlockLocalLocks(Collection<SVNLock> locks) throws ConfigurationManagementException {
        if (locks.isEmpty()) {
            return;
        }
        final SVNKitCanceller cancellable = new SVNKitCanceller();
        try {
            try (MutableProgressTask progress = createTask("locks.progress.release.local", cancellable)) {
                TaskIncrementer taskIncrementer = new TaskIncrementer(progress, locks.size());
                for (SVNLock lock : locks) {
                    checkNotCancelled(cancellable);
                    unlockLocalLock(lock);
                    taskIncrementer.increment();
                }
            }
        } finally {
            fApplicationInteractor.getStatusBroadcaster().statusChanged();
            update();
        }
    }

    /**
     * fCount is a double so the division is fractional. Because it post-increments, four locks
     * report 0, 0.25, 0.5 and 0.75.
     */
    private static class TaskIncrementer {
        private final MutableProgressTask fTask;
        private final int fSize;
        private double fCount;

        private TaskIncrementer(MutableProgressTask task, int size) {
            fTask = task;
            fSize = size;
            fCount = 0;
        }

        public void increment() {
            fTask.setProgress(fCount++ / fSize);
        }
    }

    private void checkNotCancelled(Cancellable cancellable) throws ConfigurationManagementException {
        if (cancellable.isCancelled()) {
            // Signals a user abort, which ends the release loops at the next lock.
            throw new ConfigurationManagementAbortException();
        }
    }

    /**
     * Same loop as unlockLocalLocks, but without a status broadcast. Each breakRemoteLock also
     * refreshes on its own.
     */
    public void breakRemoteLocks(Collection<SVNLock> locks) throws ConfigurationManagementException {
        if (locks.isEmpty()) {
            return;
        }
        final SVNKitCanceller cancellable = new SVNKitCanceller();
        try {
            try (MutableProgressTask progress = createTask("locks.progress.release.remote", cancellable)) {
                TaskIncrementer taskIncrementer = new TaskIncrementer(progress, locks.size());
                for (SVNLock lock : locks) {
                    checkNotCancelled(cancellable);
                    breakRemoteLock(lock);
                    taskIncrementer.increment();
                }
            }
        } finally {
            update();
        }
    }

    private MutableProgressTask createTask(String resourceName, final Cancellable cancellable) {
        // The resource string is looked up with no arguments. The cancellable is adapted so a
        // cancel from the progress UI reaches it.
        return fProgressController.startTask(new DefinitionBuilder(SVNResources.getString(resourceName, new String[0])).create(), adapt(cancellable));
    }

    public ProgressController getProgressController() {
        return fProgressController;
    }
}

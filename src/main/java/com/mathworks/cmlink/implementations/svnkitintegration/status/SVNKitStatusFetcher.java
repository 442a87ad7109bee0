/*
 * Reads local Subversion working-copy status through SVNKit and turns it into per-file maps of
 * InternalFileState, LocalStatus or flags. getFileState, behind the status, stored and checked-out
 * queries, first marks every file in the folder tree as NOT_UNDER_CM, then runs one
 * immediate-children status call per folder and lets reported states replace those defaults. A
 * shared Cancellable is reset at the start of each operation and checked between folders and for
 * each status collected into a state map, so a cancel ends the read with an exception. Status is
 * read locally only, including unmodified and ignored items.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.status;

import com.mathworks.cmlink.api.CachedConflictedRevisions;
import com.mathworks.cmlink.api.ConfigurationManagementAbortException;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.ConflictedRevisions;
import com.mathworks.cmlink.api.FileProperty;
import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.api.ProgressIndicator;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.implementations.svnkitintegration.Cancellable;
import com.mathworks.cmlink.implementations.svnkitintegration.ProgressEventHandler;
import com.mathworks.cmlink.implementations.svnkitintegration.SVNKitException;
import com.mathworks.cmlink.implementations.svnkitintegration.StatusConverter;
import com.mathworks.cmlink.implementations.svnkitintegration.revision.SVNKitRevisionFactory;
import com.mathworks.cmlink.util.internalapi.InternalFileState;
import com.mathworks.cmlink.util.status.ImmutableFileState;
import com.mathworks.cmlink.util.status.property.FilePropertySet;
import com.mathworks.toolbox.shared.computils.file.FileTree;
import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.shared.computils.file.ImmutableFileTree;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.tmatesoft.svn.core.SVNCancelException;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.wc.ISVNStatusHandler;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNStatus;
import org.tmatesoft.svn.core.wc.SVNStatusClient;

import static com.mathworks.cmlink.api.LocalStatus.CONFLICTED;
import static com.mathworks.cmlink.api.LocalStatus.IGNORED;
import static com.mathworks.cmlink.api.LocalStatus.NOT_UNDER_CM;
import static com.mathworks.cmlink.api.LocalStatus.UNMODIFIED;
import static com.mathworks.cmlink.util.status.property.FilePropertySet.MOVED;
import static com.mathworks.cmlink.util.status.property.FilePropertySet.NOT_ON_DISK;
import static org.tmatesoft.svn.core.SVNDepth.INFINITY;

public class SVNKitStatusFetcher {
    private final SVNClientManager fClientManager;
    private final Cancellable fCancellable;
    private final ProgressIndicator fProgressIndicator;
    /**
     * Shared empty array for statuses that are neither moved nor missing from disk, so no array is
     * allocated per file.
     */
    private static final FileProperty[] NO_FILE_PROPERTIES = new FileProperty[0];

    public SVNKitStatusFetcher(SVNClientManager clientManager, Cancellable cancelable, ProgressIndicator progressIndicator) {
        this.fClientManager = clientManager;
        this.fCancellable = cancelable;
        this.fProgressIndicator = progressIndicator;
    }

    /**
     * Keeps only the LocalStatus part of each state from getFileState, so the keys are limited to
     * requested files that received a state.
     */
    public Map<File, LocalStatus> getCheckedOutStatus(Collection<File> files, File directory) throws ConfigurationManagementException {
        final Map<File, LocalStatus> map = new HashMap<>();

        final Map<File, InternalFileState> statusMap = getFileState(files, directory);
        for (Map.Entry<File, InternalFileState> entry : statusMap.entrySet())
            map.put(entry.getKey(), entry.getValue().getLocalStatus());

        return map;
    }

    /**
     * Call {@code handler} with the status of the immediate children of each
     * folder in the tree built from {@code files} under {@code directory}.
     *
     * @throws ConfigurationManagementAbortException if the operation is cancelled
     */
    private void vistStatusesOf(Collection<File> files, File directory, final ISVNStatusHandler handler) throws ConfigurationManagementException {
        // Resetting first discards a cancel left over from an earlier operation.
        fCancellable.reset();
        final SVNStatusClient statusClient = provideStatusClient();
        final FileTree fileTree = new ImmutableFileTree(files, directory);
        // There is one status call per folder, so progress is counted in folders rather than
        // files.
        final Collection<File> filePaths = fileTree.getFolders();
        final ProgressEventHandler progressEventHandler = new ProgressEventHandler(fProgressIndicator, filePaths.size());

        for (File file : filePaths) {
            if (fCancellable.isCancelled()) {
                // The flag is cleared before aborting so the next operation is not cancelled at
                // once.
                fCancellable.reset();
                throw new ConfigurationManagementAbortException();
            }
            
            progressEventHandler.increment();
            progressEventHandler.setProgressBarMessage(file);

            try {
                // Local status only, for the folder and its immediate children, with every item
                // reported and ignored items included; without reporting all items, unmodified
                // files would yield no status.
                statusClient.doStatus(file, null, SVNDepth.IMMEDIATES, false, true, true, false, handler, null);
            } catch (SVNCancelException ex) {
                throw new ConfigurationManagementAbortException();
            } catch (SVNException ex) {
                // folders whose status cannot be read are skipped
            }
        }
    }

    /**
     * @return the given files plus the move source of any of them that
     *         have been moved.
     */
    public Collection<File> addMoveSources(Collection<File> files, File directory) throws ConfigurationManagementException {
        final Map<File, File> moveSourceLookup = new HashMap<>();
        vistStatusesOf(files, directory, new ISVNStatusHandler() {
            public void handleStatus(final SVNStatus status) throws SVNException {
                final File moveSource = status.getMovedFromPath();
                if (moveSource != null) {
                    moveSourceLookup.put(status.getFile(), moveSource);
                }
            }
        });
        // Statuses arrive for every child of each folder, so only move sources of requested files
        // are kept; files [b] where b was moved from a returns [b, a].
        moveSourceLookup.keySet().retainAll(files);

        final Collection<File> all = new ArrayList<File>(files);
        all.addAll(moveSourceLookup.values());
        return all;
    }

    @SuppressWarnings("unchecked")
    public Map<File, InternalFileState> getFileState(Collection<File> files, File directory) throws ConfigurationManagementException {
        Map<File, InternalFileState> statusMap = new HashMap<>();

        final FileTree fileTree = new ImmutableFileTree(files, directory);
        final Collection<File> directories = fileTree.getFolders();
        // One shared NOT_UNDER_CM state is the default for every child of every folder, so a file
        // no status reports, for instance in a folder whose status failed, still gets an entry.
        final InternalFileState unversioned = new ImmutableFileState(NOT_UNDER_CM);

        for (File subDirectory : directories)
            for (File child : fileTree.getChildren(subDirectory))
                statusMap.put(child, unversioned);

        Map<File, InternalFileState> subDirectoryStatuses = new HashMap<>();
        vistStatusesOf(files, directory, new StatusMapPopulatingSVNStatusHandler(subDirectoryStatuses));

        // Removing matching keys before putAll makes the handler's case-insensitive File objects
        // the stored keys, since put on an existing key keeps the old key object; retainAll then
        // drops unrequested siblings.
        statusMap.keySet().removeAll(subDirectoryStatuses.keySet());
        statusMap.putAll(subDirectoryStatuses);
        statusMap.keySet().retainAll(files);

        return statusMap;
    }

    private SVNStatusClient provideStatusClient() {
        final SVNStatusClient statusClient = fClientManager.getStatusClient();
        // The client comes from the shared manager and may still carry a files provider set
        // elsewhere; clearing it keeps the status walk from being limited by an earlier filter.
        statusClient.setFilesProvider(null);
        return statusClient;
    }

    /**
     * Check whether files are stored, i.e. neither unversioned nor ignored.
     *
     * @param files the files for which the status will be checked.
     * @param directory
     * @return a map containing each file as a key with the value true
     *         if it is stored.
     */
    public Map<File, Boolean> isStored(Collection<File> files, File directory) throws ConfigurationManagementException {
        final Map<File, LocalStatus> statusMap = getCheckedOutStatus(files, directory);
        final Map<File, Boolean> storedMap = new HashMap<>();
        final Collection<File> unlockedFiles = files;

        for (File file : unlockedFiles) {
            final LocalStatus status = statusMap.get(file);
            // Stored unless the status is NOT_UNDER_CM or IGNORED; conflicted and any other status
            // counts as stored.
            storedMap.put(file, status != NOT_UNDER_CM && status != IGNORED);
        }
        storedMap.keySet().retainAll(files);

        return storedMap;
    }

    /**
     * Check whether files are checked out, i.e. hold a local lock.
     *
     * @param files
     * @param directory
     * @return a map from each file to whether it holds a local lock.
     * @throws ConfigurationManagementException
     */
    public Map<File, Boolean> isCheckedOut(Collection<File> files, File directory) throws ConfigurationManagementException {
        final Map<File, Boolean> statusMap = new HashMap<>();
        final Map<File, InternalFileState> fileStates = getFileState(files, directory);

        for (Map.Entry<File, InternalFileState> file : fileStates.entrySet()) {
            // hasLock reflects whether SVN reported a local lock for the file, as set in the
            // status handler below.
            statusMap.put(file.getKey(), file.getValue().hasLock());
        }

        return statusMap;
    }

    public ConflictedRevisions getConflictedRevisions(File file) throws ConfigurationManagementException {
        fCancellable.reset();
        final SVNStatusClient statusClient = provideStatusClient();
        final ConflictedRevisionsFinder conflictRevisionGetter = new ConflictedRevisionsFinder();
        try {
            // Reads this one path with depth FILES, locally and including ignored items; if SVN
            // reports no status, the result is null.
            statusClient.doStatus(file, null, SVNDepth.FILES, false, true, true, false, conflictRevisionGetter, null);
        } catch (SVNException ex) {
            throw new SVNKitException(ex);
        }

        return conflictRevisionGetter.getConflictedRevision();
    }

    private static class ConflictedRevisionsFinder implements ISVNStatusHandler {
        private volatile ConflictedRevisions fConflictedRevisions = null;

        /**
         * Each reported status replaces the previous result, so the last one seen wins; its
         * committed revision becomes the theirs revision.
         */
        public void handleStatus(final SVNStatus status) throws SVNException {
            Revision theirsRevision = SVNKitRevisionFactory.generate(((int)status.getCommittedRevision().getNumber()));

            File cacheTheirs = status.getConflictOldFile();
            Revision filesRevision = null;
            if (cacheTheirs != null) {
                String fileName = cacheTheirs.getName();
                // The base revision is the number after the last ".r" in the conflict old file's
                // name: model.slx.r7 gives 7.
                filesRevision = SVNKitRevisionFactory.generate(Integer.parseInt(fileName.substring(fileName.lastIndexOf(".r") + 2)));
            }

            // The conflict new file, possibly null, is kept as the cached theirs file.
            fConflictedRevisions = new ImmutableConflictedRevisions(filesRevision, theirsRevision, status.getConflictNewFile());
        }

        private ConflictedRevisions getConflictedRevision() {
            return fConflictedRevisions;
        }
    }

    private static class ImmutableConflictedRevisions implements CachedConflictedRevisions {
        private final Revision fBase, fTheirs;
        private final File fTheirsCacheFile;

        ImmutableConflictedRevisions(Revision base, Revision theirs, File theirsCacheFile) {
            fBase = base;
            fTheirs = theirs;
            fTheirsCacheFile = theirsCacheFile;
        }

        public Revision getTheirsRevision() {
            return fTheirs;
        }

        public boolean hasCachedTheirsFile() {
            return fTheirsCacheFile != null;
        }

        public File getCachedTheirsFile() {
            return fTheirsCacheFile;
        }

        public Revision getBaseRevision() {
            return fBase;
        }
    }

    private Map<File, InternalFileState> getFileStatesIn(
            File file, SVNStatusClient statusClient, SVNDepth depth)
            throws ConfigurationManagementException {
        fCancellable.reset();
        final Map<File, InternalFileState> statusMap = new HashMap<>();
        try {
            // A single status call at the given depth; any SVNException, including a cancel raised
            // by the handler, reaches callers wrapped in SVNKitException rather than as an abort.
            statusClient.doStatus(file, null, depth, false, true, true, false, new StatusMapPopulatingSVNStatusHandler(statusMap), null);
        } catch (SVNException ex) {
            throw new SVNKitException(ex);
        }
        return statusMap;
    }

    /**
     * Unlike getFileState, reads the whole subtree in one INFINITY call with no NOT_UNDER_CM
     * defaults, so only items SVN reports appear.
     */
    public Map<File, InternalFileState> getFileStatesIn(File directory) throws ConfigurationManagementException {
        final SVNStatusClient statusClient = provideStatusClient();
        statusClient.setFilesProvider(null);
        return getFileStatesIn(directory, statusClient, INFINITY);
    }

    /**
     * Non-static so it can check the fetcher's cancellation flag for every status; each status
     * becomes one ImmutableFileState keyed by a case-insensitive File.
     */
    private class StatusMapPopulatingSVNStatusHandler implements ISVNStatusHandler {
        private final Map<File, InternalFileState> iStatusMap;

        private StatusMapPopulatingSVNStatusHandler(Map<File, InternalFileState> aStatusMap) {
            iStatusMap = aStatusMap;
        }

        public void handleStatus(SVNStatus svnStatus) throws SVNException {
            assertNotCancelled();
            final File file = FileUtil.createCaseInsensitiveFile(svnStatus.getFile());

            final LocalStatus modificationStatus = StatusConverter.convert(svnStatus.getCombinedNodeAndContentsStatus());
            final LocalStatus attributeStatus = StatusConverter.convert(svnStatus.getPropertiesStatus());
            LocalStatus fileStatus = combine(modificationStatus, attributeStatus);

            Revision commitRevision = convert(svnStatus.getCommittedRevision(), file);
            // A file counts as checked out when the working copy holds a local lock for it.
            boolean checkedOut = svnStatus.getLocalLock() != null;

            FileProperty[] fileProperties = NO_FILE_PROPERTIES;
            // MOVED takes priority over NOT_ON_DISK, so a moved item missing from disk is marked
            // only as moved.
            if (isMoved(svnStatus)) {
                fileProperties = new FileProperty[] {MOVED};
            } else if (file != null && !file.exists()) {
                fileProperties = new FileProperty[] {NOT_ON_DISK};
            }
            iStatusMap.put(file, new ImmutableFileState(fileStatus, commitRevision, checkedOut, fileProperties));
        }
    }

    private static boolean isMoved(final SVNStatus svnStatus) {
        return svnStatus.getMovedFromPath() != null || svnStatus.getMovedToPath() != null;
    }

    /**
     * A conflict in contents or properties wins; when contents are UNMODIFIED the property status
     * is used unless it is NOT_UNDER_CM: UNMODIFIED with CONFLICTED properties gives CONFLICTED,
     * UNMODIFIED with NOT_UNDER_CM stays UNMODIFIED.
     */
    private LocalStatus combine(final LocalStatus modificationStatus, final LocalStatus attributeStatus) {
        if (modificationStatus == CONFLICTED || attributeStatus == CONFLICTED) {
            return CONFLICTED;
        } else if (modificationStatus == UNMODIFIED && attributeStatus != NOT_UNDER_CM) {
            return attributeStatus;
        }
        return modificationStatus;
    }

    /**
     * Throws SVNCancelException, an SVNException, so it can pass out of handleStatus through
     * doStatus; the flag is reset first so later operations run.
     */
    private void assertNotCancelled() throws SVNException {
        if (fCancellable.isCancelled()) {
            fCancellable.reset();
            throw new SVNCancelException();
        }
    }

    private static Revision convert(SVNRevision svnRevision, File file) {
        //SVN returns unknown revisions as negative numbers.
        final long aSvnRevision = svnRevision.getNumber();
        // A revision of -1 gives null, leaving the state without a commit revision; otherwise the
        // number is narrowed to int.
        if (aSvnRevision < 0) {
            return null;
        }

        return SVNKitRevisionFactory.generate((int)aSvnRevision);
    }
}

/*
 * Carries out version-control operations on a Subversion working copy under a fixed root folder
 * through SVNKit client objects, covering add, remove, lock-based checkout, revert, commit,
 * update, export, status queries, conflict resolution and tags stored as repository copies. Each
 * client comes from the container given at construction. Most public operations first reset the
 * supplied canceller and then poll a persistent wrapper around it between per-file steps. A
 * cancelled loop either returns early or raises an SVN cancel exception, which is wrapped like any
 * other SVN failure into an SVNKitException. Status, checked-out and stored queries go to a fresh
 * status fetcher that shares the persistent canceller and the progress indicator.
 */
package com.mathworks.cmlink.implementations.svnkitintegration;

import com.mathworks.cmlink.api.AdapterSupportedFeature;
import com.mathworks.cmlink.api.CMAdapter;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.api.StatusListener;
import com.mathworks.cmlink.implementations.svncore.SVNCoreFileLocation;
import com.mathworks.cmlink.implementations.svnkitintegration.revision.SVNLogGenerator;
import com.mathworks.cmlink.implementations.svnkitintegration.revision.SVNLogGeneratorBase;
import com.mathworks.cmlink.implementations.svnkitintegration.status.SVNKitStatusFetcher;
import com.mathworks.cmlink.util.adapter.FileCollection;
import com.mathworks.cmlink.util.internalapi.InternalFileState;
import com.mathworks.cmlink.util.system.NullTerminator;
import com.mathworks.toolbox.shared.computils.file.FileSorter;

import java.io.File;
import java.net.URI;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.util.URIUtil;
import org.tmatesoft.svn.core.SVNCancelException;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNProperties;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.io.fs.FSRepositoryFactory;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNCommitClient;
import org.tmatesoft.svn.core.wc.SVNConflictChoice;
import org.tmatesoft.svn.core.wc.SVNCopyClient;
import org.tmatesoft.svn.core.wc.SVNCopySource;
import org.tmatesoft.svn.core.wc.SVNMoveClient;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNStatus;
import org.tmatesoft.svn.core.wc.SVNStatusClient;
import org.tmatesoft.svn.core.wc.SVNUpdateClient;
import org.tmatesoft.svn.core.wc.SVNWCClient;

public class SVNKitAdapter extends SVNKitBase implements CMAdapter {
    private final File fRoot;
    /**
     * Starts true. When false, checkout takes no locks and uncheckout skips unlocking before it
     * reverts.
     */
    private boolean fNeedsLockOnCheckOut = true;
    /**
     * The fixed feature set built in the constructor. isFeatureSupported reports false for any
     * feature not in it.
     */
    private final Collection<AdapterSupportedFeature> fSupportedFeatures;
    /**
     * Wraps the caller's canceller. The polling loops read this wrapper rather than the raw
     * canceller, and handleTermination cancels through it.
     */
    private final Cancellable fSVNKitPersistentCanceller;
    private final ClientManagerContainer fClientManager;
    private final Cancellable fSVNKitCanceller;

    /**
     * Stores the collaborators and the root, builds the persistent canceller on top of the given
     * one, and fixes the feature set before it installs the terminator.
     */
    public SVNKitAdapter(final ClientManagerContainer aClientManager,
                         final Cancellable aCanceller,
                         final File aRoot) {
        this.fRoot = aRoot;
        this.fSVNKitCanceller = aCanceller;
        this.fSVNKitPersistentCanceller = new PersistentCancellable(fSVNKitCanceller);
        this.fClientManager = aClientManager;
        this.fSupportedFeatures = EnumSet.of(AdapterSupportedFeature.GET_REVISION,
                                             AdapterSupportedFeature.EXPORT,
                                             AdapterSupportedFeature.TAG,
                                             AdapterSupportedFeature.RESOLVE,
                                             AdapterSupportedFeature.MOVE,
                                             AdapterSupportedFeature.LATEST_REVISION,
                                             AdapterSupportedFeature.LOCK,
                                             AdapterSupportedFeature.FOLDERS_VERSIONED,
                                             AdapterSupportedFeature.IS_LATEST);
        initialise();
    }

    private void initialise() {
        // Installs a terminator that does nothing, so termination requests reach this adapter only
        // through handleTermination.
        setTerminator(new NullTerminator());
    }

    public Cancellable getCanceller() {
        return fSVNKitCanceller;
    }

    public File getRoot() {
        return fRoot;
    }

    public SVNLogGenerator createLogGenerator() {
        // A new generator is built on each call, bound to the current client manager, canceller,
        // progress indicator and working-copy root.
        return new SVNLogGeneratorBase(getClientManager(), getCanceller(), getProgressIndicator(), fRoot);
    }

    @Override
    public boolean isFeatureSupported(final AdapterSupportedFeature aFeature) {
        return fSupportedFeatures.contains(aFeature);
    }

    @Override
    public String getRepositorySpecifier(final File aPath) throws ConfigurationManagementException {
        final SVNKitRepositoryInfoFetcher theRepositorySpecificationFetcher;
        theRepositorySpecificationFetcher = new SVNKitRepositoryInfoFetcher(new FileCollection(aPath), provideStatusClient());
        return theRepositorySpecificationFetcher.getRepositoryLocation(aPath).getPath();
    }

    @Override
    public void moveFile(final File aFrom, final File aTo) throws ConfigurationManagementException {
        fSVNKitCanceller.reset();
        final SVNMoveClient theMoveClient = getClientManager().getMoveClient();

        try {
            theMoveClient.doMove(aFrom, aTo);
        } catch (final SVNException aE) {
            throw new SVNKitException("file.moveException", aFrom, aE);
        }
    }

    @Override
    public Map<File, Revision> getRevisionFromLastUpdate(final Collection<File> aFiles) throws ConfigurationManagementException {
        final Map<File, Revision> theRevisions = new HashMap<File, Revision>();

        final SVNKitStatusFetcher theStatusFetcher = createStatusFetcher();
        final Map<File, InternalFileState> theInternalStatus = theStatusFetcher.getFileState(aFiles, fRoot);

        for (Map.Entry<File, InternalFileState> aEntry : theInternalStatus.entrySet()) {
            theRevisions.put(aEntry.getKey(), aEntry.getValue().getRevision());
        }

        return theRevisions;
    }

    @Override
    public void add(final Collection<File> aFiles) throws ConfigurationManagementException {
        fSVNKitCanceller.reset();
        final SVNWCClient theWCClient = getClientManager().getWCClient();

        // Progress total is the number of files, and the handler also carries the canceller so
        // SVNKit can react to a cancel during the add.
        theWCClient.setEventHandler(new ProgressEventHandler(getProgressIndicator(), aFiles.size(), fSVNKitCanceller));

        try {
            // Sorted ascending before the status query and the add, so doAdd receives the files in
            // that order.
            final Collection<File> toAdd = FileSorter.ascendingSort(aFiles);

            final Map<File, LocalStatus> theCheckedOutStatus = getCheckedOutStatus(toAdd);

            final Collection<File> theStored = new HashSet<File>();
            final Collection<File> theMissing = new HashSet<File>();

            for (File theFile : toAdd) {
                assertNotCancelled();
                // A file with no entry in the status map gets null here. Null is not NOT_UNDER_CM,
                // so such a file lands in the already-stored group.
                LocalStatus theLocalStatus = theCheckedOutStatus.get(theFile);
                if (theLocalStatus == LocalStatus.MISSING) {
                    theMissing.add(theFile);
                } else if (theLocalStatus != LocalStatus.NOT_UNDER_CM) {
                    theStored.add(theFile);
                }
            }

            // The already-stored check runs first. If a call has both stored and missing files,
            // only the stored ones are reported.
            if (!theStored.isEmpty()) {
                throw new SVNKitException("files.alreadyStored", theStored);
            }

            if (!theMissing.isEmpty()) {
                throw new SVNKitException("files.missing", theMissing);
            }

            // Depth EMPTY schedules just the listed paths, not the contents of any folder among
            // them. All the boolean options are off.
            theWCClient.doAdd(
                toAdd.toArray(new File[toAdd.size()]),
                false,
                false,
                false,
                SVNDepth.EMPTY,
                false,
                false,
                false
            );
        } catch (SVNException aE) {
            // Cancellation shows up here as well, because assertNotCancelled throws
            // SVNCancelException, a kind of SVNException.
            throw new SVNKitException(aE, "files.addException", aE.getMessage());
        } finally {
            theWCClient.setEventHandler(null);
        }
    }

    @Override
    public void remove(final Collection<File> aFiles) throws ConfigurationManagementException {
        fSVNKitCanceller.reset();

        // Copies the input into a new list so that taking out the reverted files does not change
        // the caller's collection.
        final Collection<File> theFiles = new ArrayList<File>();
        theFiles.addAll(aFiles);

        final SVNWCClient theWCClient = getClientManager().getWCClient();

        // The progress total is set to twice the number of files passed in.
        theWCClient.setEventHandler(new ProgressEventHandler(getProgressIndicator(), theFiles.size() * 2, fSVNKitCanceller));

        try {
            // Files that were added but never committed and are now gone from disk are reverted
            // rather than deleted. The rest then go through doDelete.
            final Collection<File> theReverted = uncheckoutDeletedAddedFiles(theFiles);
            theFiles.removeAll(theReverted);

            for (File theFile : theFiles) {
                assertNotCancelled();
                // A forced delete that is not a dry run, issued one file at a time so cancellation
                // is checked between files.
                theWCClient.doDelete(theFile, true, false, false);
            }
        } catch (SVNException aE) {
            throw new SVNKitException(aE, "files.removeException", aE.getMessage());
        } finally {
            theWCClient.setEventHandler(null);
        }
    }

    /**
     * Clears the persistent flag before throwing so the next operation does not start out
     * cancelled. Callers catch the SVNCancelException as an ordinary SVNException.
     */
    private void assertNotCancelled() throws SVNException {
        if (fSVNKitPersistentCanceller.isCancelled()) {
            fSVNKitPersistentCanceller.reset();
            throw new SVNCancelException();
        }
    }

    /**
     * Returns the files it reverted so the caller can leave them out of deletion. An empty result
     * skips the revert call entirely.
     */
    private Collection<File> uncheckoutDeletedAddedFiles(final Collection<File> aFiles) throws SVNException {
        final SVNWCClient theWCClient = getClientManager().getWCClient();

        final Collection<File> theReverted = getDeletedFilesScheduledForAddition(aFiles);
        if (theReverted.isEmpty()) {
            return theReverted;
        }

        // Reverts at infinite depth, which drops the pending addition of each listed item together
        // with anything beneath it.
        theWCClient.doRevert(theReverted.toArray(new File[theReverted.size()]), SVNDepth.INFINITY, null);
        return theReverted;
    }

    /**
     * Selects files that are missing on disk and whose local status has no committed revision. For
     * example, a file added but not yet committed and then deleted by hand qualifies, while a
     * committed file deleted by hand does not.
     */
    private Collection<File> getDeletedFilesScheduledForAddition(final Collection<File> aFiles) throws SVNException {
        final SVNStatusClient theStatusClient = provideStatusClient();

        final Collection<File> theUncheckOut = new ArrayList<File>();

        for (File theFile : aFiles) {
            assertNotCancelled();
            // A local-only status query, with remote set to false, so no repository contact is
            // made per file.
            SVNStatus theDoStatusResponse = theStatusClient.doStatus(theFile, false);
            final boolean theFileHaveBeenRemovedFromDisk = !theFile.exists();

            if (theFileHaveBeenRemovedFromDisk && theDoStatusResponse.getCommittedRevision().equals(SVNRevision.UNDEFINED)) {
                theUncheckOut.add(theFile);
            }

        }

        return theUncheckOut;
    }

    @Override
    public void checkout(final Collection<File> aFiles) throws ConfigurationManagementException {
        // Returns before resetting the canceller, so an empty call leaves the cancel state
        // unchanged.
        if (aFiles.isEmpty()) {
            return;
        }

        fSVNKitCanceller.reset();
        final SVNWCClient theWCClient = getClientManager().getWCClient();

        if (!fNeedsLockOnCheckOut) {
            return;
        }
        File[] theSelectedFiles = aFiles.toArray(new File[aFiles.size()]);
        try {
            // Checkout here means taking Subversion locks on every file in one call, without
            // stealing locks held by others.
            theWCClient.doLock(theSelectedFiles, false, "");
        } catch (SVNException aE) {
            throw new SVNKitException(aE, "file.checkout.exception", aFiles.toString(), aE.getMessage());
        }
    }

    @Override
    public void uncheckout(final Collection<File> aFiles) throws ConfigurationManagementException {
        fSVNKitCanceller.reset();
        // The requested files are passed through the fetcher's addMoveSources before their status
        // is read, so the result is keyed by that returned set.
        final Map<File, LocalStatus> theCheckedOutStatus = getCheckedOutStatus(createStatusFetcher().addMoveSources(aFiles, getRoot()));

        final Collection<File> theDeletedFiles = new ArrayList<File>();
        final Collection<File> theOtherFiles = new ArrayList<File>();

        for (Map.Entry<File, LocalStatus> theEntry : theCheckedOutStatus.entrySet()) {
            final File theFile = theEntry.getKey();
            if (theEntry.getValue() == LocalStatus.DELETED) {
                theDeletedFiles.add(theFile);
                continue;
            }
            theOtherFiles.add(theFile);
        }
        // Non-deleted entries are reverted in descending sorted order, and deleted entries follow
        // as a second batch in ascending order.
        final Collection<File> theSortedOtherFiles = FileSorter.descendingSort(theOtherFiles);
        unCheckOutFilesInSpecifiedOrder(theSortedOtherFiles);

        final Collection<File> theSortedDeletedFiles = FileSorter.ascendingSort(theDeletedFiles);
        unCheckOutFilesInSpecifiedOrder(theSortedDeletedFiles);
    }

    /**
     * Unlocks and then reverts one batch in the order given. An empty batch returns before any
     * client or progress handler is touched.
     */
    private void unCheckOutFilesInSpecifiedOrder(final Collection<File> aFiles) throws ConfigurationManagementException {
        if (aFiles.isEmpty()) {
            return;
        }
        final SVNWCClient theWCClient = getClientManager().getWCClient();

        // This handler gets no canceller, unlike the one used by add and remove. Cancellation here
        // depends only on assertNotCancelled in the unlock loop.
        theWCClient.setEventHandler(new ProgressEventHandler(getProgressIndicator(), aFiles.size()));

        try {
            File[] theSelectedFiles = aFiles.toArray(new File[aFiles.size()]);
            // Checked-out state is read once for the whole batch, before any unlock, so unlocking
            // does not affect which files are unlocked.
            final Map<File,Boolean> theIsCheckedOut = isCheckedOut(aFiles);
            if (fNeedsLockOnCheckOut) {
                for (File theFile : aFiles) {
                    assertNotCancelled();
                    // Only files reported as checked out are unlocked. Each unlock is its own
                    // call, so a failure stops the batch before the revert.
                    if (theIsCheckedOut.get(theFile)) {
                        unlockFile(theFile, theWCClient);
                    }
                }
            }
            // The revert runs even when locking is turned off, and it covers every file in the
            // batch at infinite depth.
            theWCClient.doRevert(theSelectedFiles, SVNDepth.INFINITY, null);
        } catch (SVNException aE) {
            throw new SVNKitException(aE, "files.uncheckout", aE.getMessage());
        } finally {
            theWCClient.setEventHandler(null);
        }
    }

    private static void unlockFile(final File aFile, final SVNWCClient aClient)
            throws ConfigurationManagementException {
        try {
            // Passes false for breaking the lock, so a lock that cannot be released normally makes
            // this call fail.
            aClient.doUnlock(new File[] {aFile}, false);
        } catch (SVNException aE) {
            throw new SVNKitException(aE, "file.unlock.exception", aFile, aE.getMessage());
        }
    }

    @Override
    public void checkin(final Collection<File> aFiles, final String aComment)
            throws ConfigurationManagementException {
        fSVNKitCanceller.reset();
        final SVNCommitClient theCommitClient = getClientManager().getCommitClient();

        // A total of -1 is given to the progress handler, since the number of committed items is
        // not known in advance.
        theCommitClient.setEventHandler(new ProgressEventHandler(getProgressIndicator(), -1));
        final File[] theFiles = aFiles.toArray(new File[aFiles.size()]);

        try {
            // Commits all files in one revision at infinite depth, without keeping locks or
            // changelists and without forcing.
            theCommitClient.doCommit(
                theFiles,
                false,
                aComment,
                null,
                null,
                false,
                false,
                SVNDepth.INFINITY
            );
        } catch (SVNException aE) {
            throw new SVNKitException(aE, "file.checkinException", aE.getMessage());
        } finally {
            theCommitClient.setEventHandler(null);
            // Resetting again on the way out clears any cancel raised during the commit before the
            // next operation runs.
            fSVNKitCanceller.reset();
        }
    }

    @Override
    public void checkin(final File aFile, final String aComment) throws ConfigurationManagementException {
        fSVNKitCanceller.reset();
        checkin(new FileCollection(aFile), aComment);
    }

    @Override
    public Map<File, Boolean> isLatest(final Collection<File> aFiles) throws ConfigurationManagementException {
        fSVNKitCanceller.reset();
        final Map<File, Boolean> theResults = new HashMap<File, Boolean>();
        final SVNStatusClient theStatusClient = provideStatusClient();

        for (File theFile : aFiles) {
            if (fSVNKitPersistentCanceller.isCancelled()) {
                fSVNKitPersistentCanceller.reset();
                // On cancellation the partial results are discarded and an empty map is returned.
                return new HashMap<File, Boolean>();
            }

            try {
                final SVNStatus theStatus = theStatusClient.doStatus(theFile, true);

                // A null status counts as up to date.
                if (theStatus == null) {
                    theResults.put(theFile, true);
                    continue;
                }

                LocalStatus theRemoteStatus = StatusConverter.convert(theStatus.getRemoteContentsStatus());

                // Only a remote contents status that converts to MODIFIED marks a file as not the
                // latest. Every other remote status, including none, counts as latest.
                final boolean isLatest = theRemoteStatus != LocalStatus.MODIFIED;
                theResults.put(theFile, isLatest);
            } catch (SVNException aE) {
                throw new SVNKitException(aE, "file.status.doStatusException", theFile.getAbsolutePath(), aE.getMessage());
            }
        }

        return theResults;
    }

    @Override
    public void update(final File aFile) throws ConfigurationManagementException {
        // Updating one file is the same as getting the latest for a one-element collection.
        getLatest(new FileCollection(aFile));
    }

    @Override
    public void getLatest(final Collection<File> aFiles) throws ConfigurationManagementException {
        fSVNKitCanceller.reset();
        final SVNUpdateClient theUpdateClient = getClientManager().getUpdateClient();
        final SVNStatusClient theStatusClient = provideStatusClient();

        ProgressEventHandler theEventHandler = new ProgressEventHandler(getProgressIndicator(), aFiles.size(), fSVNKitCanceller);
        theUpdateClient.setEventHandler(theEventHandler);

        for (File theFile : aFiles) {
            if (fSVNKitPersistentCanceller.isCancelled()) {
                fSVNKitPersistentCanceller.reset();
                // Cancellation returns quietly, and files updated before it stay updated.
                return;
            }

            theEventHandler.increment();
            theEventHandler.setProgressBarMessage(theFile);

            try {
                final SVNStatus theStatus = theStatusClient.doStatus(theFile, false);
                // A file whose local status cannot be fetched is skipped without an error.
                final boolean theCannotFetchStatus = theStatus == null;
                if (theCannotFetchStatus) {
                    continue;
                }

                final LocalStatus theLocalStatus = StatusConverter.convert(theStatus.getContentsStatus());

                if (theLocalStatus == LocalStatus.NOT_UNDER_CM) {
                    // This SVNKitException passes straight out of the method, because the catch
                    // below only handles SVNException and the method declares only
                    // ConfigurationManagementException.
                    throw new SVNKitException("file.notUnderCM", theFile);
                }

                // Updates to HEAD at infinite depth and allows unversioned obstructions, one
                // update call per file.
                theUpdateClient.doUpdate(
                    theFile,
                    SVNRevision.HEAD,
                    SVNDepth.INFINITY,
                    true,
                    false
                );
            } catch (SVNException aE) {
                throw new SVNKitException(aE, "files.updateException", aFiles, aE.getMessage());
            }
        }
    }

    @Override
    public Map<File, LocalStatus> getCheckedOutStatus(final Collection<File> aFiles) throws ConfigurationManagementException {
        return createStatusFetcher().getCheckedOutStatus(aFiles, fRoot);
    }

    @Override
    public void getRevision(final Map<File, Revision> aMap) throws ConfigurationManagementException {
        fSVNKitCanceller.reset();
        final SVNUpdateClient theUpdateClient = getClientManager().getUpdateClient();
        final Set<File> theFiles = aMap.keySet();
        ProgressEventHandler theEventHandler = new ProgressEventHandler(getProgressIndicator(), aMap.size());

        for (File theFile : theFiles) {
            if (fSVNKitPersistentCanceller.isCancelled()) {
                fSVNKitPersistentCanceller.reset();
                return;
            }

            theEventHandler.setProgressBarMessage(theFile);
            theEventHandler.increment();

            // The revision's string form must be a decimal number. For example, "42" becomes SVN
            // revision 42, and text that is not a number throws NumberFormatException.
            final SVNRevision theRevision = convertRevisionToSVNKit(aMap.get(theFile));

            try {
                theUpdateClient.doUpdate(
                    theFile,
                    theRevision,
                    SVNDepth.INFINITY,
                    true,
                    false
                );
            } catch (SVNException aE) {
                throw new SVNKitException(aE, "file.updateException", theFile, aE.getMessage());
            }
        }
    }

    /**
     * Parses with Long.parseLong, so the string form must be a plain whole number.
     */
    private static SVNRevision convertRevisionToSVNKit(final Revision aRevision) {
        return SVNRevision.create(Long.parseLong(aRevision.getStringRepresentation()));
    }

    @Override
    public void export(final Map<File, Revision> aRevisions,
                       final Map<File, File> aPath) throws ConfigurationManagementException {
        fSVNKitCanceller.reset();
        final SVNUpdateClient theUpdateClient = getClientManager().getUpdateClient();
        ProgressEventHandler theEventHandler = new ProgressEventHandler(getProgressIndicator(), aPath.size());

        for (File thePath : aPath.keySet()) {
            // Folders are skipped before the cancel check, so they use neither a progress step nor
            // a cancellation poll.
            if (thePath.isDirectory()) {
                continue;
            }

            if (fSVNKitPersistentCanceller.isCancelled()) {
                fSVNKitPersistentCanceller.reset();
                return;
            }

            Revision theRevisionToExport = aRevisions.get(thePath);
            export(thePath, aPath.get(thePath), theEventHandler, theUpdateClient, theRevisionToExport);
        }
    }

    /**
     * Builds a repository URL for the file from its path relative to the root and exports it to
     * the target folder.
     */
    private void export(final File aFileToExport,
                        final File aDirectoryToExportTo,
                        final ProgressEventHandler aEventHandler,
                        final SVNUpdateClient aUpdateClient,
                        final Revision aRevisionToExport)
            throws ConfigurationManagementException {
        aEventHandler.increment();
        aEventHandler.setProgressBarMessage(aFileToExport.getAbsolutePath());

        final Path theFile = aFileToExport.toPath();
        // For example, with root R and file R/d/f.m this gives "d/f.m", or "d\f.m" on Windows. The
        // next line appends it to the root's repository path with backslashes turned into forward
        // slashes.
        final String theLeafAndThenNode = fRoot.toPath().relativize(theFile).toString();
        final String theUnencodedLocationString = (getRepositorySpecifier(fRoot) + "/" + theLeafAndThenNode).replace('\\', '/');

        String theExportPath;
        try {
            // Query-encoding escapes characters such as spaces before the string is parsed as a
            // URI.
            theExportPath = URIUtil.encodeQuery(theUnencodedLocationString);
        } catch (URIException aException) {
            throw new ConfigurationManagementException(aException);
        }
        // normalize removes "." and ".." segments, so the URL handed to SVNKit has no such path
        // steps.
        final URI theURI = URI.create(theExportPath).normalize();

        try {
            SVNURL theSVNKitURI = SVNURL.parseURIEncoded(theURI.toString());

            SVNRevision thePegRevision = SVNRevision.create(Long.parseLong(aRevisionToExport.getStringRepresentation()));
            // When the file exists locally and is stored, HEAD takes this slot. Otherwise both
            // revision arguments of doExport get the requested revision.
            SVNRevision theRevision = (aFileToExport.exists() && isStored(Arrays.asList(aFileToExport)).get(aFileToExport)) ? SVNRevision.HEAD : thePegRevision;

            // Exports at infinite depth with overwrite on, so an existing file at the destination
            // is replaced.
            aUpdateClient.doExport(
                    theSVNKitURI,
                    aDirectoryToExportTo,
                    theRevision,
                    thePegRevision,
                    "",
                    true,
                    SVNDepth.INFINITY);
        } catch (SVNException aE) {
            throw new SVNKitException(aE, "file.exportException", aRevisionToExport.getStringRepresentation(), aFileToExport.getAbsolutePath(), aDirectoryToExportTo.getAbsolutePath(), aE.getMessage());
        }
    }

    @Override
    public void addTag(final Collection<File> aFiles, final String aName, final String aComment)
            throws ConfigurationManagementException {
        fSVNKitCanceller.reset();
        final SVNStatusClient theStatusClient = provideStatusClient();

        // One fetcher is built for all the files up front and then asked for each file's location
        // in the loop.
        SVNKitRepositoryInfoFetcher theRepositorySpecificationFetcher = new SVNKitRepositoryInfoFetcher(aFiles, theStatusClient);
        ProgressEventHandler theEventHandler = new ProgressEventHandler(getProgressIndicator(), aFiles.size());

        for (File theFile : aFiles) {
            if (fSVNKitPersistentCanceller.isCancelled()) {
                fSVNKitPersistentCanceller.reset();
                return;
            }

            theEventHandler.increment();
            theEventHandler.setProgressBarMessage(theFile);

            if (theFile.isDirectory()) {
                tagDirectoryNonRecursively(theFile, aName, aComment, theRepositorySpecificationFetcher);
            } else {
                addTag(theFile, aName, aComment, theRepositorySpecificationFetcher);
            }
            theRepositorySpecificationFetcher.getRepositoryLocation(theFile);
        }
    }

    /**
     * Copies the file at HEAD to the URL its repository location gives for the tag name, creating
     * parents as needed and not failing if the target already exists.
     */
    private void addTag(final File aFile,
                        final String aName,
                        final String aComment,
                        final SVNKitRepositoryInfoFetcher aRepositorySpecificationFetcher)
            throws ConfigurationManagementException {
        final SVNCoreFileLocation theFileRevisionLocation = aRepositorySpecificationFetcher.getRepositoryLocation(aFile);
        final SVNCoreFileLocation theTagLocation = theFileRevisionLocation.getLocationForTag(aName);

        final SVNCopyClient theCopyClient = getClientManager().getCopyClient();

        try {
            // HEAD is used as both the peg and the operative revision, so the tag copies the
            // repository's latest content rather than any local edits.
            SVNCopySource theThisLocation = new SVNCopySource(SVNRevision.HEAD, SVNRevision.HEAD, aFile);
            theCopyClient.doCopy(
                    new SVNCopySource[]{theThisLocation},
                    SVNURL.parseURIDecoded(theTagLocation.getPath()),
                    false,
                    true,
                    false,
                    aComment,
                    null);
        } catch (SVNException aE) {
            throw new SVNKitException(aE, "file.copyException", aFile.getAbsolutePath(), theTagLocation.getPath(), aE.getMessage());
        }
    }

    @Override
    protected void handleTermination() {
        // Marks the persistent canceller as cancelled, which the per-file loops see at their next
        // poll.
        fSVNKitPersistentCanceller.cancel();
    }

    /**
     * Creates only the tag folder for this directory, with parents, and copies none of its
     * contents. This lets file tags go into it from the same addTag run.
     */
    private void tagDirectoryNonRecursively(final File aFile,
                                            final String aName,
                                            final String aComment,
                                            final SVNKitRepositoryInfoFetcher aRepositorySpecificationFetcher)
            throws ConfigurationManagementException {
        final SVNCoreFileLocation theDirectoryLocation = aRepositorySpecificationFetcher.getRepositoryLocation(aFile);
        final SVNCoreFileLocation theTagLocation = theDirectoryLocation.getLocationForTag(aName);

        final SVNCommitClient theCommitClient = getClientManager().getCommitClient();
        try {
            theCommitClient.doMkDir(
                    new SVNURL[]{SVNURL.parseURIDecoded(theTagLocation.getPath())},
                    aComment,
                    null,
                    true);
        } catch (SVNException aE) {
            throw new SVNKitException(aE, "directory.cantCreate", theTagLocation.getPath(), aE.getMessage());
        }
    }

    @Override
    public boolean doTagsNeedComments() {
        // Tag operations here accept a null or empty comment, so none is demanded from the user.
        return false;
    }

    @Override
    public void removeTag(final Collection<File> aFiles,
                          final String aName,
                          final String aComment)
            throws ConfigurationManagementException {
        fSVNKitCanceller.reset();
        final SVNCommitClient theCommitClient = getClientManager().getCommitClient();

        try {
            List<SVNURL> theEncodedURLs = new ArrayList<SVNURL>();

            for (File theFile : aFiles) {
                assertNotCancelled();
                // Each file's tag URL comes from its working-copy URL as reported by a local
                // status query.
                SVNCoreFileLocation theFileLocation = new SVNCoreFileLocation(getURLFor(theFile));
                SVNCoreFileLocation theTagLocation = theFileLocation.getLocationForTag(aName);
                SVNURL theEncodedURL = SVNURL.parseURIDecoded(theTagLocation.toString());
                theEncodedURLs.add(theEncodedURL);
            }
            // Removing child URLs means a tagged folder and items inside it are not deleted in the
            // same commit.
            List<SVNURL> filteredEncodedURLs = filterOutAnyChildURLs(theEncodedURLs);
            theCommitClient.doDelete(filteredEncodedURLs.toArray(new SVNURL[filteredEncodedURLs.size()]), aComment);
        } catch (SVNException aE) {
            throw new SVNKitException(aE, "files.tag.removeException", aName, aFiles.toString(), aE.getMessage());
        }
    }

    // Skips any URL that starts with the most recently kept URL.
    private static List<SVNURL> filterOutAnyChildURLs(final List<SVNURL> aURLs) {
        // Sorting with '/' mapped to the lowest character puts each parent directly before its
        // children. For example, "x/t", "x/t.v" and "x/t/y" sort as "x/t", "x/t/y", "x/t.v", so
        // "x/t/y" follows "x/t" and is dropped. Plain string order would put "x/t.v" between them.
        // The sort changes the list passed in.
        aURLs.sort(java.util.Comparator.comparing((SVNURL theURL) -> theURL.toString().replace('/', '\0')));
        String thePreviousURL = null;
        List<SVNURL> theUnencodedURLs = new ArrayList<SVNURL>();

        for (SVNURL theURL : aURLs) {
            final String theString = theURL.toString();
            // Adding "/" to the prefix keeps siblings that merely share a prefix. For example,
            // after "x/t" is kept, "x/tv" is still kept.
            if (thePreviousURL == null || !theString.startsWith(thePreviousURL + "/")) {
                thePreviousURL = theURL.toString();
                theUnencodedURLs.add(theURL);
            }
        }
        return theUnencodedURLs;
    }

    private String getURLFor(final File aFile) throws SVNException {
        final SVNStatusClient theClient = provideStatusClient();
        // The working-copy status gives the item's repository URL, decoded for use with
        // SVNCoreFileLocation.
        return theClient.doStatus(aFile, false).getURL().toDecodedString();
    }

    @Override
    public Collection<String> getTags(final File aFile) throws ConfigurationManagementException {
        fSVNKitCanceller.reset();
        final Collection<String> theTagNamesToBuild = new ArrayList<String>();
        try {
            final SVNCoreFileLocation theFileLocation = new SVNCoreFileLocation(getURLFor(aFile));
            SVNURL theURLtoTrunk = SVNURL.parseURIDecoded(theFileLocation.getTrunkRoot().toString());
            SVNRepository theSVNKitRepository = FSRepositoryFactory.create(theURLtoTrunk);

            for (String theTag : getAllTags(theSVNKitRepository)) {
                String theLocationString = theFileLocation.getLocationForTag(theTag).toString();
                // The tag location is checked as a path relative to the trunk root, at revision
                // -1, which means the latest.
                final boolean theLocationExists = checkLocation(theSVNKitRepository, SVNCoreFileLocation.getRelativePath(theFileLocation.getTrunkRoot().toString(), theLocationString));
                if (theLocationExists) {
                    theTagNamesToBuild.add(theTag);
                }
            }

            return theTagNamesToBuild;
        } catch (Exception aE) {
            // Any failure, including a bad URL or repository structure, is reported as the
            // repository lacking trunk and tags folders.
            throw new SVNKitException(aE, "repository.structureException.noTrunksTags");
        }
    }

    private static boolean checkLocation(final SVNRepository aRepository, final String aPath) throws Exception {
        // Any node kind other than NONE, whether file or folder, counts as existing.
        return !aRepository.checkPath(aPath, -1).equals(SVNNodeKind.NONE);
    }

    private static Collection<String> getAllTags(final SVNRepository aTagsLocation) throws Exception {
        final Collection<String> theTagNames = new ArrayList<String>();

        // A repository with no "tags" folder gives an empty list rather than an error.
        if (!aTagsLocation.checkPath("tags", -1).equals(SVNNodeKind.DIR)) {
            return new ArrayList<String>();
        }

        // Each folder entry under "tags" at the latest revision counts as one tag name, with no
        // filter on entry kind.
        for (SVNDirEntry theDirEntry : (Collection<SVNDirEntry>) aTagsLocation.getDir("tags", -1, (SVNProperties) null, (Collection) null)) {
            theTagNames.add(theDirEntry.getName());
        }

        return theTagNames;
    }

    public void showDiff(final File aFile, final String aRevision1, final String aRevision2) throws ConfigurationManagementException {
        // Diffs are not offered by this adapter, and every call throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public Collection<Revision> listRevisions(final File aFile) throws ConfigurationManagementException {
        fSVNKitCanceller.reset();
        SVNLogGenerator theLogGenerator = createLogGenerator();

        final Collection<Revision> theVersions = new ArrayList<Revision>();
        theVersions.addAll(theLogGenerator.getRevisionsForFile(aFile));
        return theVersions;
    }

    @Override
    public Map<File, Boolean> isCheckedOut(final Collection<File> aFiles)
            throws ConfigurationManagementException {
        return createStatusFetcher().isCheckedOut(aFiles, fRoot);
    }

    @Override
    public Map<File, Boolean> isStored(final Collection<File> aFiles)
            throws ConfigurationManagementException {
        return createStatusFetcher().isStored(aFiles, fRoot);
    }

    private SVNKitStatusFetcher createStatusFetcher() {
        // Each call builds a new fetcher. All of them share the persistent canceller, so a
        // termination also stops status work.
        return new SVNKitStatusFetcher(getClientManager(), fSVNKitPersistentCanceller, getProgressIndicator());
    }

    @Override
    public void registerStatusListener(final StatusListener aStatusListener) {
    }

    @Override
    public Collection<String> getForbiddenFileNames() {
        // Builds a new set on each call, holding the Subversion admin folder names.
        final Collection<String> theForbiddenFileNames = new HashSet<String>();
        theForbiddenFileNames.add(".svn");
        theForbiddenFileNames.add("_svn");
        return theForbiddenFileNames;
    }

    @Override
    public void removeTag(final String aTagName,
                          final String aComment,
                          final File aFile)
            throws ConfigurationManagementException {
        removeTag(new FileCollection(aFile), aTagName, aComment);
    }

    /**
     * Sets the status client's files provider to null on each call, so status requests here run
     * without one.
     */
    private SVNStatusClient provideStatusClient() {
        SVNStatusClient theStatusClient = getClientManager().getStatusClient();
        theStatusClient.setFilesProvider(null);
        return theStatusClient;
    }

    @Override
    public void addTagRecursively(final File aFile,
                                  final String aTagString,
                                  final String aTagComment)
            throws ConfigurationManagementException {
        fSVNKitCanceller.reset();
        final SVNStatusClient theStatusClient = provideStatusClient();

        Collection<File> theFiles = new ArrayList<File>();
        theFiles.add(aFile);

        final SVNKitRepositoryInfoFetcher theRepositorySpecificationFetcher = new SVNKitRepositoryInfoFetcher(theFiles, theStatusClient);
        final SVNCoreFileLocation theFileRevisionLocation = theRepositorySpecificationFetcher.getRepositoryLocation(aFile);
        final SVNCoreFileLocation theTagLocation = theFileRevisionLocation.getLocationForTag(aTagString);

        final SVNCopyClient theCopyClient = getClientManager().getCopyClient();

        try {
            SVNCopySource theThisLocation = new SVNCopySource(SVNRevision.HEAD, SVNRevision.HEAD, aFile);
            theCopyClient.doCopy(new SVNCopySource[]{theThisLocation}, SVNURL.parseURIDecoded(theTagLocation.getPath()), false, true, true, aTagComment, null);
        } catch (SVNException aE) {
            throw new SVNKitException(aE, "file.copyException", aFile.getAbsolutePath(), theTagLocation.getPath(), aE.getMessage());
        }
    }

    @Override
    public void resolveConflict(final File aFileWithConflict) throws ConfigurationManagementException {
        fSVNKitCanceller.reset();
        final SVNWCClient theWCClient = getClientManager().getWCClient();

        try {
            // Marks only this item as resolved, at depth EMPTY, taking the merged working file as
            // the result.
            theWCClient.doResolve(aFileWithConflict, SVNDepth.EMPTY, SVNConflictChoice.MERGED);
        } catch (SVNException aE) {
            throw new SVNKitException(aE, "file.resolveConflictError", aFileWithConflict.getAbsolutePath());
        }
    }

    private SVNClientManager getClientManager() {
        // Reads the manager from the container on every call rather than keeping it in a field.
        return fClientManager.get();
    }

    @Override
    public void disconnect() throws ConfigurationManagementException {
        // Neither disconnect nor connect opens or closes anything. Both only clear the cancel
        // state.
        fSVNKitCanceller.reset();
    }

    @Override
    public void connect() throws ConfigurationManagementException {
        fSVNKitCanceller.reset();
    }

    public ClientManagerContainer getClientManagerContainer() {
        return fClientManager;
    }
}

/*
 * Forwards every adapter operation to a wrapped object by reflection, with special handling when
 * that object implements the typed CMAdapter interface. For such objects, which the code calls 12a
 * or earlier, file states are assembled from several typed calls, the recursive state is built
 * from a listing of the directory, LATEST_REVISION and LOCK are reported as supported, and no
 * conflicting revision is returned. All other operations, and all operations on objects that do
 * not implement CMAdapter, pass their arguments unchanged through CMAdapterCaller. Interactor
 * methods such as connect and isReady come from CMInteractorWrapper, which is given the same
 * object.
 */
package com.mathworks.cmlink.util.adapter.wrappers;

import com.mathworks.cmlink.api.AdapterSupportedFeature;
import com.mathworks.cmlink.api.CMAdapter;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.FileState;
import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.util.adapter.ImmutableFileState;
import com.mathworks.cmlink.util.adapter.internal.api.InternalCMAdapter;
import com.mathworks.toolbox.shared.computils.file.FileLists;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Adapts an older adapter object to the internal adapter interface by reflection.
 */
@SuppressWarnings("UseOfObsoleteCollectionType")
public class CMAdapterWrapper extends CMInteractorWrapper implements InternalCMAdapter {

    /**
     * Same object the superclass holds; kept here to invoke adapter-specific methods and to test
     * for the CMAdapter interface.
     */
    private final Object fOldCMAdapter;
    private final CMAdapterCaller fCaller = new CMAdapterCaller();

    public CMAdapterWrapper(final Object aOldCMAdapter) {

        super(aOldCMAdapter);
        fOldCMAdapter = aOldCMAdapter;
    }

    /**
     * LATEST_REVISION and LOCK are answered without asking an object that implements CMAdapter;
     * every other feature, and every feature on other objects, goes to the delegate.
     */
    public boolean isFeatureSupported(final AdapterSupportedFeature aFeature) {

        if ((aFeature.equals(AdapterSupportedFeature.LATEST_REVISION) ||
             aFeature.equals(AdapterSupportedFeature.LOCK)
        ) && is12aOrEarlier()) {
            return true;
        }

        try {
            return (Boolean) fCaller.callOnDelegate(fOldCMAdapter, aFeature);
        } catch (final Exception e) {
            return false;
        }
    }


    private boolean is12aOrEarlier() {

        // The test depends only on the runtime type, so it gives the same answer for the whole
        // lifetime of this wrapper.
        final boolean is12aOrEarlier = fOldCMAdapter instanceof CMAdapter;
        return is12aOrEarlier;
    }

    public Map<File, FileState> getStateForAllKnownFilesRecursively(final File aDirectory)
        throws ConfigurationManagementException {

        // Objects implementing CMAdapter take the local path; all others return the map from their
        // own method.
        if (is12aOrEarlier()) {
            return getStateForAllKnownFilesRecursively12a(aDirectory);
        }

        return (Map<File, FileState>) fCaller.callOnDelegate(fOldCMAdapter, aDirectory);
    }

    private Map<File, FileState> getStateForAllKnownFilesRecursively12a(final File aDirectory)
        throws ConfigurationManagementException {

        // Collects the directory's children through FileLists, passing the delegate's forbidden
        // file names, then gets their states from getFileState, which takes the typed path for
        // these objects.
        final Collection<File> children = FileLists.listAllChildren(
            aDirectory,
            getForbiddenFileNames()
        );

        return getFileState(children);
    }

    /**
     * Asked of the delegate directly for every object type, with no CMAdapter branch.
     */
    public String getRepositorySpecifier(final File aFile) throws ConfigurationManagementException {

        return (String) fCaller.callOnDelegate(fOldCMAdapter, aFile);
    }

    public void moveFile(final File aFrom, final File aTo) throws ConfigurationManagementException {

        fCaller.runOnDelegate(fOldCMAdapter, aFrom, aTo);
    }

    /**
     * Returns the state of each of the given files.
     *
     * @param aFiles The files whose state we want to check.
     *
     * @return A mapping of the files that we were interested in, allowing us to check for the
     *         status.
     *
     * @throws ConfigurationManagementException if something goes wrong.
     */
    public Map<File, FileState> getFileState(final Collection<File> aFiles)
        throws ConfigurationManagementException {

        if (is12aOrEarlier()) {
            // Only call getRevisionFromLastUpdate and isCheckedOut for files whose local
            // status is MODIFIED, DELETED, UNMODIFIED or CONFLICTED.

            final CMAdapter old = (CMAdapter) fOldCMAdapter;
            // Status is asked for every requested file first; the result decides which files need
            // the two further queries.
            final Map<File, LocalStatus> checkedOutStatus = old.getCheckedOutStatus(aFiles);

            Collection<File> filesToQuery = new ArrayList<File>();

            EnumSet<LocalStatus> checkedOutStatesOfInterest = EnumSet.of(
                LocalStatus.MODIFIED,
                LocalStatus.DELETED,
                LocalStatus.UNMODIFIED,
                LocalStatus.CONFLICTED
            );

            // Example: for three files whose statuses are MODIFIED, UNMODIFIED and a status
            // outside this set, only the first two are passed to the revision and checked-out
            // queries.
            for (Map.Entry<File, LocalStatus> entry : checkedOutStatus.entrySet()) {
                if (checkedOutStatesOfInterest.contains(entry.getValue())) {
                    filesToQuery.add(entry.getKey());
                }
            }

            final Map<File, Revision> revisions = old.getRevisionFromLastUpdate(filesToQuery);
            final Map<File, Boolean> checkedOut = old.isCheckedOut(filesToQuery);


            final Map<File, FileState> results = new HashMap<File, FileState>();

            // Iterates the requested files rather than the status map, so every requested file
            // gets an entry; a file left out of the filtered queries gets a null revision, and one
            // absent from the status map gets a null status.
            for (final File file : aFiles) {
                final Boolean checkedOutValue = checkedOut.get(file);
                // A missing or null checked-out answer counts as not checked out.
                final boolean isCheckedOut = (checkedOutValue == null) ? false : checkedOutValue;

                final FileState fileState = new ImmutableFileState(
                    checkedOutStatus.get(file),
                    revisions.get(file),
                    isCheckedOut
                );

                results.put(file, fileState);
            }
            return results;
        }

        // Objects not implementing CMAdapter compute the whole map themselves.
        return (Map<File, FileState>) fCaller.callOnDelegate(fOldCMAdapter, aFiles);
    }

    /**
     * Like the other void operations below, this forwards the arguments unchanged; a missing or
     * inaccessible method raises a RuntimeException and a delegate failure raises a
     * ConfigurationManagementException.
     */
    public void add(final Collection<File> aFiles) throws ConfigurationManagementException {

        fCaller.runOnDelegate(fOldCMAdapter, aFiles);
    }

    public void remove(final Collection<File> aFiles) throws ConfigurationManagementException {

        fCaller.runOnDelegate(fOldCMAdapter, aFiles);
    }

    public void checkout(final Collection<File> aFiles) throws ConfigurationManagementException {

        fCaller.runOnDelegate(fOldCMAdapter, aFiles);
    }

    public void uncheckout(final Collection<File> aFiles) throws ConfigurationManagementException {

        fCaller.runOnDelegate(fOldCMAdapter, aFiles);
    }

    public void checkin(final Collection<File> aFiles,
                        final String aMessage) throws ConfigurationManagementException {

        fCaller.runOnDelegate(fOldCMAdapter, aFiles, aMessage);
    }

    public void checkin(final File aFile, final String aMessage)
        throws ConfigurationManagementException {

        fCaller.runOnDelegate(fOldCMAdapter, aFile, aMessage);
    }

    public void getLatest(final Collection<File> aFiles) throws ConfigurationManagementException {

        fCaller.runOnDelegate(fOldCMAdapter, aFiles);
    }

    @SuppressWarnings("unchecked")
    public Map<File, Boolean> isLatest(final Collection<File> aFiles)
        throws ConfigurationManagementException {

        // The cast is unchecked, so the map's entries are not verified until a caller reads them.
        return (Map<File, Boolean>) fCaller.callOnDelegate(fOldCMAdapter, aFiles);
    }

    public void update(final File aFiles) throws ConfigurationManagementException {

        fCaller.runOnDelegate(fOldCMAdapter, aFiles);
    }

    public void getRevision(final Map<File, Revision> aDestinationMap)
        throws ConfigurationManagementException {

        fCaller.runOnDelegate(fOldCMAdapter, aDestinationMap);
    }

    public void export(final Map<File, Revision> aSourceMap, final Map<File, File> aDestinationMap)
        throws ConfigurationManagementException {

        fCaller.runOnDelegate(fOldCMAdapter, aSourceMap, aDestinationMap);
    }

    public Revision getRevisionCausingConflict(final File aFile)
        throws ConfigurationManagementException {

        if (is12aOrEarlier()) {
            // Nothing to do here. return null and move on.
            return null;
        }

        // Only objects that do not implement CMAdapter are asked for the conflicting revision.
        return (Revision) fCaller.callOnDelegate(fOldCMAdapter, aFile);
    }

    public void addTag(final Collection<File> aFiles,
                       final String aTag,
                       final String aComment) throws ConfigurationManagementException {

        fCaller.runOnDelegate(fOldCMAdapter, aFiles, aTag, aComment);
    }

    public boolean doTagsNeedComments() {

        try {
            // Delegate failures are rethrown unchecked because this method declares no checked
            // exception.
            return (Boolean) fCaller.callOnDelegate(fOldCMAdapter);
        } catch (final ConfigurationManagementException e) {
            throw new RuntimeException(e);
        }
    }

    public void removeTag(final Collection<File> aFiles,
                          final String aTag,
                          final String aComment) throws ConfigurationManagementException {

        fCaller.runOnDelegate(fOldCMAdapter, aFiles, aTag, aComment);
    }

    @SuppressWarnings("unchecked")
    public Collection<String> getTags(final File aFile) throws ConfigurationManagementException {

        return (Collection<String>) fCaller.callOnDelegate(fOldCMAdapter, aFile);
    }

    @SuppressWarnings("unchecked")
    public Collection<Revision> listRevisions(final File aFile)
        throws ConfigurationManagementException {

        return (Collection<Revision>) fCaller.callOnDelegate(fOldCMAdapter, aFile);
    }

    @SuppressWarnings("unchecked")
    public Map<File, Boolean> isStored(final Collection<File> aFiles)
        throws ConfigurationManagementException {

        return (Map<File, Boolean>) fCaller.callOnDelegate(fOldCMAdapter, aFiles);
    }

    public Collection<String> getForbiddenFileNames() {

        try {
            // Catching Exception means a delegate failure, a reflection failure or a cast failure
            // all reach the caller as a RuntimeException; this list also feeds the directory
            // listing in getStateForAllKnownFilesRecursively12a.
            return (Collection<String>) fCaller.callOnDelegate(fOldCMAdapter);
        } catch (final Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void removeTag(final String aTagName,
                          final String aTag,
                          final File aDirectory) throws ConfigurationManagementException {

        fCaller.runOnDelegate(fOldCMAdapter, aTagName, aTag, aDirectory);
    }

    public void addTagRecursively(final File aDirectory, final String aTagName, final String aTag)
        throws ConfigurationManagementException {

        fCaller.runOnDelegate(fOldCMAdapter, aDirectory, aTagName, aTag);
    }

    public void resolveConflict(final File aFile) throws ConfigurationManagementException {

        fCaller.runOnDelegate(fOldCMAdapter, aFile);
    }

    public boolean canCommitEmpty() throws ConfigurationManagementException {

        // Empty commits are never allowed.
        return false;
    }
}

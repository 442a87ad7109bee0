/*
 * Exposes an InternalCMAdapter through the r14a CMAdapter interface. Most file operations pass
 * straight to the delegate. Interactor methods such as connect, isReady and getSystemName come
 * from CMInteractor14aWrap, which holds the same delegate. Internal file states are rewrapped as
 * FileState14aWrap. Conflict information is reduced to the "theirs" revision. Tagging is hidden:
 * the TAG feature is reported unsupported, addTag does nothing, and the other tag operations
 * throw.
 */
package com.mathworks.cmlink.util.adapter.wrappers.r14a.conversion;

import com.mathworks.cmlink.api.AdapterSupportedFeature;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.FileState;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.api.version.r14a.CMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalFileState;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CMAdapter14aWrap extends CMInteractor14aWrap implements CMAdapter {
    /**
     * Same object handed to the superclass, kept here with its InternalCMAdapter type so the
     * adapter-specific calls below can reach it.
     */
    private final InternalCMAdapter fDelegateCMAdapter;

    public CMAdapter14aWrap(InternalCMAdapter delegateCMAdapter) {
        super(delegateCMAdapter);
        fDelegateCMAdapter = delegateCMAdapter;
    }

    @Override
    public boolean isFeatureSupported(AdapterSupportedFeature feature) {
        // TAG is reported unsupported even when the delegate supports it, and thanks to
        // short-circuiting the delegate is never asked about TAG. This matches the tag methods
        // below, which do nothing or throw.
        return feature != AdapterSupportedFeature.TAG && fDelegateCMAdapter.isFeatureSupported(feature);
    }

    @Override
    public String getRepositorySpecifier(File workingDir) throws ConfigurationManagementException {
        return fDelegateCMAdapter.getRepositorySpecifier(workingDir);
    }

    @Override
    public void moveFile(File from, File to) throws ConfigurationManagementException {
        fDelegateCMAdapter.moveFile(from, to);
    }

    @Override
    public Map<File, FileState> getFileState(Collection<File> files) throws ConfigurationManagementException {
        // The delegate's InternalFileState values are not FileState, so the map is rebuilt by
        // wrap.
        return wrap(fDelegateCMAdapter.getFileState(files));
    }

    @Override
    public Map<File, FileState> getStateForAllKnownFilesRecursively(File rootFolder) throws ConfigurationManagementException {
        return wrap(fDelegateCMAdapter.getStateForAllKnownFilesRecursively(rootFolder));
    }

    /**
     * Builds a new HashMap with the same File keys, each value wrapped in a FileState14aWrap that
     * reads the internal state on demand. For example, two entries in give two entries out, and an
     * empty map gives an empty map.
     */
    private static Map<File, FileState> wrap(Map<File, InternalFileState> informationFromInternal) {
        final Map<File, FileState> wireFileStates = new HashMap<File, FileState>();
        for (Map.Entry<File, InternalFileState> fileStateEntry : informationFromInternal.entrySet()) {
            wireFileStates.put(fileStateEntry.getKey(), new FileState14aWrap(fileStateEntry.getValue()));
        }
        return wireFileStates;
    }

    @Override
    public void add(Collection<File> files) throws ConfigurationManagementException {
        fDelegateCMAdapter.add(files);
    }

    @Override
    public void remove(Collection<File> files) throws ConfigurationManagementException {
        fDelegateCMAdapter.remove(files);
    }

    @Override
    public void checkout(Collection<File> files) throws ConfigurationManagementException {
        fDelegateCMAdapter.checkout(files);
    }

    @Override
    public void uncheckout(Collection<File> files) throws ConfigurationManagementException {
        fDelegateCMAdapter.uncheckout(files);
    }

    @Override
    public void checkin(Collection<File> files, String commitComment) throws ConfigurationManagementException {
        fDelegateCMAdapter.checkin(files, commitComment);
    }

    @Override
    public void checkin(File root, String commitComment) throws ConfigurationManagementException {
        fDelegateCMAdapter.checkin(root, commitComment);
    }

    @Override
    public void getLatest(Collection<File> files) throws ConfigurationManagementException {
        fDelegateCMAdapter.getLatest(files);
    }

    @Override
    public Map<File, Boolean> isLatest(Collection<File> files) throws ConfigurationManagementException {
        return fDelegateCMAdapter.isLatest(files);
    }

    @Override
    public void update(File folder) throws ConfigurationManagementException {
        fDelegateCMAdapter.update(folder);
    }

    @Override
    public void getRevision(Map<File, Revision> fileRevisionMap) throws ConfigurationManagementException {
        fDelegateCMAdapter.getRevision(fileRevisionMap);
    }

    @Override
    public void export(Map<File, Revision> sourceFileToRevisionMap, Map<File, File> sourceToTargetMap) throws ConfigurationManagementException {
        fDelegateCMAdapter.export(sourceFileToRevisionMap, sourceToTargetMap);
    }

    @Override
    public Revision getRevisionCausingConflict(File locallyModifiedFile) throws ConfigurationManagementException {
        // The internal call returns a conflict description, and the r14a interface wants only the
        // revision that conflicts with the local edit, so only getTheirsRevision is returned.
        return fDelegateCMAdapter.getRevisionCausingConflict(locallyModifiedFile).getTheirsRevision();
    }

    /**
     * Deliberately empty: the call succeeds without tagging anything, consistent with
     * isFeatureSupported denying TAG.
     */
    @Override
    public void addTag(Collection<File> files, String commitComment, String tag) throws ConfigurationManagementException {
    }

    @Override
    public boolean doTagsNeedComments() {
        return false;
    }

    @Override
    public void removeTag(Collection<File> files, String commitComment, String tag) throws ConfigurationManagementException {
        // Tag removal is not offered through this wrapper, so any caller that ignores the feature
        // check gets an exception.
        throw new UnsupportedOperationException();
    }

    @Override
    public Collection<String> getTags(File file) throws ConfigurationManagementException {
        // No tags are ever read through this wrapper.
        throw new UnsupportedOperationException();
    }

    @Override
    public Collection<Revision> listRevisions(File file) throws ConfigurationManagementException {
        return fDelegateCMAdapter.listRevisions(file);
    }

    @Override
    public Map<File, Boolean> isStored(Collection<File> files) throws ConfigurationManagementException {
        return fDelegateCMAdapter.isStored(files);
    }

    @Override
    public Collection<String> getForbiddenFileNames() {
        return fDelegateCMAdapter.getForbiddenFileNames();
    }

    @Override
    public void removeTag(String s, String s1, File file) throws ConfigurationManagementException {
        // This overload is rejected like the other tag calls.
        throw new UnsupportedOperationException();
    }

    @Override
    public void addTagRecursively(File file, String s, String s1) throws ConfigurationManagementException {
        // Recursive tagging is also rejected.
        throw new UnsupportedOperationException();
    }

    @Override
    public void resolveConflict(File file) throws ConfigurationManagementException {
        fDelegateCMAdapter.resolveConflict(file);
    }

    @Override
    public boolean canCommitEmpty() throws ConfigurationManagementException {
        return fDelegateCMAdapter.canCommitEmpty();
    }
}

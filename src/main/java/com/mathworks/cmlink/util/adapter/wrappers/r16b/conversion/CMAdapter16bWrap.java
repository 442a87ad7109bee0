/*
 * Presents an internal adapter through the R2016b CMAdapter interface. Almost every call goes
 * unchanged to the delegate, and the interactor calls (connect, disconnect, readiness, names) come
 * from the CMInteractor16bWrap superclass, which holds the same delegate. Two kinds of value cross
 * the boundary in wrapped form. The customization factory passed to buildCustomFileActions is
 * wrapped before it is handed down, and each value in the file-state maps coming back up is
 * wrapped in InternalFileState16bWrap.
 */
package com.mathworks.cmlink.util.adapter.wrappers.r16b.conversion;

import com.mathworks.cmlink.api.AdapterSupportedFeature;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.ConflictedRevisions;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.api.customization.file.CustomizationFileActionFactory;
import com.mathworks.cmlink.api.version.r16b.CMAdapter;
import com.mathworks.cmlink.api.version.r16b.FileState;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalFileState;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class CMAdapter16bWrap extends CMInteractor16bWrap implements CMAdapter
{
    /**
     * The same object given to the superclass, kept here with its InternalCMAdapter type so
     * adapter-only methods can be called without a cast.
     */
    private final InternalCMAdapter fDelegateCMAdapter;

    public CMAdapter16bWrap(InternalCMAdapter internalCMAdapter)
    {
        super(internalCMAdapter);
        fDelegateCMAdapter = internalCMAdapter;
    }

    @Override
    public boolean isFeatureSupported(AdapterSupportedFeature feature)
    {
        return fDelegateCMAdapter.isFeatureSupported(feature);
    }

    @Override
    public void buildCustomFileActions(CustomizationFileActionFactory customizationFileActionFactory)
    {
        // The delegate registers actions on an internal-typed factory. The wrapper turns each
        // internal action into a 16b CoreFileAction and passes it to the factory given here, so
        // actions built below end up in the caller's factory.
        fDelegateCMAdapter.buildCustomFileActions(new CustomizationFileActionFactory16bWrap(customizationFileActionFactory));
    }

    @Override
    public String getRepositorySpecifier(File file) throws ConfigurationManagementException
    {
        return fDelegateCMAdapter.getRepositorySpecifier(file);
    }

    @Override
    public void moveFile(File oldFile, File newFile) throws ConfigurationManagementException
    {
        fDelegateCMAdapter.moveFile(oldFile, newFile);
    }

    @Override
    public void add(Collection<File> files) throws ConfigurationManagementException
    {
        fDelegateCMAdapter.add(files);
    }

    @Override
    public void remove(Collection<File> files) throws ConfigurationManagementException
    {
        fDelegateCMAdapter.remove(files);
    }

    @Override
    public void checkout(Collection<File> files) throws ConfigurationManagementException
    {
        fDelegateCMAdapter.checkout(files);
    }

    @Override
    public void uncheckout(Collection<File> files) throws ConfigurationManagementException
    {
        fDelegateCMAdapter.uncheckout(files);
    }

    @Override
    public void checkin(Collection<File> files, String comment) throws ConfigurationManagementException
    {
        fDelegateCMAdapter.checkin(files, comment);
    }

    @Override
    public void checkin(File file, String comment) throws ConfigurationManagementException
    {
        // Goes to the delegate's single-file overload, not to the collection form with a
        // one-element list.
        fDelegateCMAdapter.checkin(file, comment);
    }

    @Override
    public void getLatest(Collection<File> files) throws ConfigurationManagementException
    {
        fDelegateCMAdapter.getLatest(files);
    }

    @Override
    public Map<File, Boolean> isLatest(Collection<File> files) throws ConfigurationManagementException
    {
        // The delegate's map is returned as the same object, with no copy or wrapping, unlike the
        // file-state maps below.
        return fDelegateCMAdapter.isLatest(files);
    }

    @Override
    public void update(File file) throws ConfigurationManagementException
    {
        fDelegateCMAdapter.update(file);
    }

    @Override
    public void getRevision(Map<File, Revision> files) throws ConfigurationManagementException
    {
        // The caller's map object is passed down itself, not a copy.
        fDelegateCMAdapter.getRevision(files);
    }

    @Override
    public Map<File, FileState> getFileState(Collection<File> files) throws ConfigurationManagementException
    {
        // The delegate's map holds internal states, and each value must be wrapped before it can
        // be returned as a 16b FileState.
        return convert(fDelegateCMAdapter.getFileState(files));
    }

    /**
     * Builds a fresh HashMap with the same File keys, wrapping each value in
     * InternalFileState16bWrap. The wrappers read through to the original states and do not copy
     * them. An empty input gives an empty map, and a null map from the delegate throws
     * NullPointerException at entrySet. For example, a map {a.m -> s1, b.m -> s2} becomes {a.m ->
     * wrap(s1), b.m -> wrap(s2)}.
     */
    private static Map<File, FileState> convert(Map<File, InternalFileState> result)
    {
        final Map<File, FileState> map = new HashMap<>();
        for (final Map.Entry<File, InternalFileState> entry : result.entrySet())
        {
            map.put(entry.getKey(), new InternalFileState16bWrap(entry.getValue()));
        }
        return map;
    }


    /**
     * Returns the delegate's recursive state map for everything it knows under the given file,
     * with each value wrapped the same way as in getFileState.
     */
    public Map<File, FileState> getStateForAllKnownFilesRecursively(File file) throws ConfigurationManagementException
    {
        return convert(fDelegateCMAdapter.getStateForAllKnownFilesRecursively(file));
    }

    @Override
    public void export(Map<File, Revision> files, Map<File, File> destinationFiles) throws ConfigurationManagementException
    {
        // Both maps go down unchanged and as the same objects.
        fDelegateCMAdapter.export(files, destinationFiles);
    }

    @Override
    public ConflictedRevisions getRevisionCausingConflict(File conflictedFile) throws ConfigurationManagementException
    {
        return fDelegateCMAdapter.getRevisionCausingConflict(conflictedFile);
    }

    @Override
    public Collection<Revision> listRevisions(File file) throws ConfigurationManagementException
    {
        return fDelegateCMAdapter.listRevisions(file);
    }

    @Override
    public Map<File, Boolean> isStored(Collection<File> files) throws ConfigurationManagementException
    {
        return fDelegateCMAdapter.isStored(files);
    }

    @Override
    public Collection<String> getForbiddenFileNames()
    {
        return fDelegateCMAdapter.getForbiddenFileNames();
    }

    @Override
    public void resolveConflict(File file) throws ConfigurationManagementException
    {
        fDelegateCMAdapter.resolveConflict(file);
    }

    @Override
    public boolean canCommitEmpty() throws ConfigurationManagementException
    {
        return fDelegateCMAdapter.canCommitEmpty();
    }
}

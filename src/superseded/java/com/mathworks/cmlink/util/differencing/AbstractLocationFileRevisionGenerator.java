package com.mathworks.cmlink.util.differencing;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.util.adapter.internal.api.InternalCMAdapter;
import com.mathworks.cmlink.util.resources.CMUtilResources;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * This class provides an abstract implementation of the {@link FileRevisionGenerator} that exports
 * files to a location and then returns a comparable representation of these files, using
 * the export functionality provided through {@link InternalCMAdapter}.
 * <p>
 * The location for export, and the calculation of this dependent on the revision, is
 * all encapsulated behind the method {@link #getExportFileLocationForFile}.
 */
public abstract class AbstractLocationFileRevisionGenerator implements FileRevisionGenerator {
    private final InternalCMAdapter fCMAdapter;
    
    public AbstractLocationFileRevisionGenerator(InternalCMAdapter cmAdapter) {
        fCMAdapter = cmAdapter;
    }
    
    /**
     * @return The location of where a file should be temporarily exported
     * @param cmFile File in the current working dir for which export location is required.
     * @param revision Revision that will be exported to this temp location.
     * @throws ConfigurationManagementException If the temp location could not be determined.
     */
    public abstract File getExportFileLocationForFile(File cmFile, Revision revision) throws ConfigurationManagementException;
        
    /**
     * Returns the conflict source for the file fileHandle.
     * <p>
     * Uses {@link InternalCMAdapter#getRevisionCausingConflict} to find the correct revision source.
     * 
     * @param fileHandle The handle to a file currently under CM at the current local revision. 
     * @return The conflict source for the file fileHandle.
     */
    public ComparableRevision getConflictSource(File fileHandle) throws ConfigurationManagementException {
        // The adapter decides which revision caused the conflict. That revision is then exported
        // like any other.
        Revision revisionCausingConflict = fCMAdapter.getRevisionCausingConflict(fileHandle);
        return getRevision(fileHandle, revisionCausingConflict);
    }

    public ComparableRevision getRevision(File fileInWorkingDir, Revision revision) throws ConfigurationManagementException {
        final File exportLocation = getExportFileLocationForFile(fileInWorkingDir, revision);
        // The parent directory must exist before the adapter writes the exported copy into it.
        ensureExportDirectoryExists(exportLocation);
        
        /*
         * Export
         */
        Map<File,File> fileToExportLocationMap = new HashMap<File,File>();
        // export works on batches keyed by the working-dir file, so one file is wrapped in
        // single-entry maps. Both maps must use the same key.
        fileToExportLocationMap.put(fileInWorkingDir, exportLocation);
        Map<File,Revision> fileToRevisionMap = new HashMap<File,Revision>();
        fileToRevisionMap.put(fileInWorkingDir, revision);
        fCMAdapter.export(fileToRevisionMap, fileToExportLocationMap);

        // The map holds exactly one entry, so this is exportLocation. The result points at the
        // exported copy, never at the working file.
        return new ComparableRevision(fileToExportLocationMap.values().iterator().next());
    }

    /**
     * An existing directory is left untouched. If mkdirs reports failure, the exception names the
     * absolute path that could not be created.
     */
    private static void ensureExportDirectoryExists(final File exportLocation) throws ConfigurationManagementException {
        final File directory = exportLocation.getParentFile();
        if (directory.exists() == false) {
            if (directory.mkdirs() == false) {
                throw new ConfigurationManagementException(CMUtilResources.getString("file.exception.directory.cantCreate", directory.getAbsolutePath()));
            }
        }
    }
}

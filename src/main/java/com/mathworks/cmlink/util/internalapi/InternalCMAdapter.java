package com.mathworks.cmlink.util.internalapi;

import com.mathworks.cmlink.api.AdapterSupportedFeature;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.ConflictedRevisions;
import com.mathworks.cmlink.api.Revision;

import java.io.File;
import java.util.Collection;
import java.util.Map;

/**
 * Configuration management operations on a sandbox.
 */
public interface InternalCMAdapter extends InternalCMInteractor {

    /**
     * Given an AdapterSupportedFeature, is it supported by the current subclass
     * of InternalCMAdapter?
     * @param _feature an AdapterSupportedFeature passed in
     * @return true if feature supported, false otherwise
     */
    public boolean isFeatureSupported(AdapterSupportedFeature _feature);

    /**
     * Allows the implementing adapter to override the standard core file actions.
     */
    public void buildCustomFileActions(InternalCustomizationFileActionFactory _fileCustomizer);

    /**
     * Gets the repository specifier for the specified sandbox path.
     * @param _sandboxPath path of interest
     * @return repository specifier for the path
     */
    public String getRepositorySpecifier(File _sandboxPath) throws ConfigurationManagementException;

    /**
     * Move a file under configuration management.
     * @param _src an existing source filename
     * @param _dst a target destination filename
     */
    public void moveFile(File _src, File _dst)
        throws ConfigurationManagementException;

    /**
     * Add something under configuration management.
     * @param _objects the files to add
     */
    public void add(final Collection<File> _objects)
            throws ConfigurationManagementException;


    /**
     * Remove something from configuration management.
     * @param _objects the files to remove
     */
    public void remove(final Collection<File> _objects)
            throws ConfigurationManagementException;


    /**
     * Check out an item
     * @param _objects the files to check out
     */
    public void checkout(final Collection<File> _objects)
            throws ConfigurationManagementException;

    /**
     * Uncheckout an item
     * @param _objects the files to uncheckout
     */
    public void uncheckout(final Collection<File> _objects, Attribute... attributeList)
            throws ConfigurationManagementException;

    
    /**
     * Marker type with no methods. uncheckout accepts any number of these, including none, so
     * implementations must handle an empty array.
     */
    public static interface Attribute {}
    

    /**
     * Check in an item.
     * @param _objects the files to check in
     * @param _message commit message
     */
    public void checkin(final Collection<File> _objects, String _message)
            throws ConfigurationManagementException;

    /**
     * Check in an item.
     * @param _object a file to check in
     * @param _message commit message
     */
    public void checkin(final File _object, String _message)
            throws ConfigurationManagementException;

    /**
     * Get latest of an item.
     * @param _objects the files to retrieve latest
     */
    public void getLatest(final Collection<File> _objects)
            throws ConfigurationManagementException;


    /**
     * Query companion to getLatest. The result maps each file to a Boolean, in the same shape as
     * isStored.
     */
    public Map<File, Boolean> isLatest(final Collection<File> _objects)
            throws ConfigurationManagementException;

    /**
     * Updates the given file.
     * @param _object a filename to update
     * @throws ConfigurationManagementException
     */
    public void update(final File _object)
            throws ConfigurationManagementException;

    /**
     * Get the revisions of the files in the given map
     * @param _objectsAndRevisions map of files to revisions
     */
    public void getRevision(Map<File, Revision> _objectsAndRevisions)
            throws ConfigurationManagementException;

    /**
     * Get the state of a file.
     * @param _objects the files whose state is requested
     * @return map of FileState values
     */
    public Map<File, InternalFileState> getFileState(final Collection<File> _objects)
            throws ConfigurationManagementException;

    /**
     * For a directory, build a list of all files/folders known to CM in that directory recursively
     * @param _directory a directory to traverse for status information
     * @return map of FileState values for all known files
     * @throws ConfigurationManagementException for severe failure
     */
    public Map<File, InternalFileState> getStateForAllKnownFilesRecursively(final File _directory)
            throws ConfigurationManagementException;

    /**
     * Export the selected file revision into file.
     * @param _objectsAndRevisions a map of files to the {@link com.mathworks.cmlink.api.Revision Revision}
     * to export
     * @param _objectAndFiles a map of files to the target files to write into
     */
    public void export(final Map<File, Revision> _objectsAndRevisions,
                       final Map<File, File> _objectAndFiles)
            throws ConfigurationManagementException;


    /**
     * Get the revisions causing a conflict for the given file
     *
     * @param _revision the conflicted file
     * @return the conflicted revisions
     */
    public ConflictedRevisions getRevisionCausingConflict(File _revision)
            throws ConfigurationManagementException;

    /**
     * Get a list of revisions for the given file
     *
     * @param _object the object at which we evaluate
     * @return list of revisions
     */
    public Collection<Revision> listRevisions(final File _object)
        throws ConfigurationManagementException;
    
    /**
     * Does the CM system have a copy of this object in the repository?
     * @param _objectArray paths that need to be checked
     * @return map of each path to whether it is known by the CM system or not
     */
    public Map<File, Boolean> isStored(final Collection<File> _objectArray)
            throws ConfigurationManagementException;


    /**
     * @return file names that can't be stored in the CM system
     */
    public Collection<String> getForbiddenFileNames();


    /**
     * Tell the adapter that the user now wishes to manually resolve the conflict
     * @param _object the conflicted file
     * @throws ConfigurationManagementException
     */
    public void resolveConflict(final File _object)
            throws ConfigurationManagementException;


    /**
     * Whether the CM system allows committing of empty check-ins
     *
     * @return true if supported by CM system
     */
    public boolean canCommitEmpty() throws ConfigurationManagementException;


    /**
     * Whether the CM system supports partial status caches.
     *
     * @return true if supported by CM system
     */
    public boolean supportsPartialStatusCaching();


    /**
     * Generate aux files for the current Adapter.
     */
    public Collection<File> writeAuxFiles() throws ConfigurationManagementException;

    /**
     * Get a recommended message for the initial check-in message
     *
     * @return String with recommended initial message
     */
    public String getInitialCheckinMessage();

}

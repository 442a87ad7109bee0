/*
 * Declares the sandbox operations an adapter offers, layered on the r14a CMInteractor lifecycle
 * and its custom-action hook. File state is read through getFileState for given files, or
 * recursively for a directory; both answer with maps keyed by File. Most other operations take
 * collections of files or maps keyed by File. Methods that reach the repository declare
 * ConfigurationManagementException, and so does canCommitEmpty.
 */
package com.mathworks.cmlink.api.version.r14a;

import com.mathworks.cmlink.api.AdapterSupportedFeature;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.FileState;
import com.mathworks.cmlink.api.Revision;

import java.io.File;
import java.util.Collection;
import java.util.Map;

public interface CMAdapter extends CMInteractor {
    /**
     * Overloads the inherited isFeatureSupported(InteractorSupportedFeature); which version runs
     * depends on the static type of the argument.
     */
    boolean isFeatureSupported(AdapterSupportedFeature feature);

    String getRepositorySpecifier(File file) throws ConfigurationManagementException;

    void moveFile(File source, File destination) throws ConfigurationManagementException;

    /**
     * Both state queries return FileState values, which carry the revision, local status and lock
     * flag for each file.
     */
    Map<File, FileState> getFileState(Collection<File> files) throws ConfigurationManagementException;

    Map<File, FileState> getStateForAllKnownFilesRecursively(File directory) throws ConfigurationManagementException;

    void add(Collection<File> files) throws ConfigurationManagementException;

    void remove(Collection<File> files) throws ConfigurationManagementException;

    void checkout(Collection<File> files) throws ConfigurationManagementException;

    void uncheckout(Collection<File> files) throws ConfigurationManagementException;

    void checkin(Collection<File> files, String comment) throws ConfigurationManagementException;

    void checkin(File file, String comment) throws ConfigurationManagementException;

    void getLatest(Collection<File> files) throws ConfigurationManagementException;

    Map<File, Boolean> isLatest(Collection<File> files) throws ConfigurationManagementException;

    void update(File file) throws ConfigurationManagementException;

    void getRevision(Map<File, Revision> fileRevisions) throws ConfigurationManagementException;

    void export(Map<File, Revision> fileRevisions, Map<File, File> fileTargets) throws ConfigurationManagementException;

    /**
     * Returns one Revision for a single file rather than a map.
     */
    Revision getRevisionCausingConflict(File file) throws ConfigurationManagementException;

    void addTag(Collection<File> files, String tag, String comment) throws ConfigurationManagementException;

    boolean doTagsNeedComments();

    void removeTag(Collection<File> files, String tag, String comment) throws ConfigurationManagementException;

    Collection<String> getTags(File file) throws ConfigurationManagementException;

    Collection<Revision> listRevisions(File file) throws ConfigurationManagementException;

    Map<File, Boolean> isStored(Collection<File> files) throws ConfigurationManagementException;

    Collection<String> getForbiddenFileNames();

    /**
     * Takes tag and comment before the root directory, while addTagRecursively takes the directory
     * first; swapping the String arguments still compiles.
     */
    void removeTag(String tag, String comment, File recurseRoot) throws ConfigurationManagementException;

    void addTagRecursively(File directory, String tag, String comment) throws ConfigurationManagementException;

    void resolveConflict(File file) throws ConfigurationManagementException;

    /**
     * Declares a checked exception although it takes no file, so callers must handle failure even
     * for this yes-or-no query.
     */
    boolean canCommitEmpty() throws ConfigurationManagementException;
}

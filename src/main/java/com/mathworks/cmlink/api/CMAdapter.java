/*
 * Declares the sandbox operations of a configuration-management adapter, on top of the shared
 * CMInteractor lifecycle. Most operations take a collection of files and either act on them or
 * answer with a map keyed by File. Operations that reach the repository declare the checked
 * ConfigurationManagementException, so callers must handle each failure. Tags are handled both per
 * file collection and recursively under a directory.
 */
package com.mathworks.cmlink.api;

import java.io.File;
import java.util.Collection;
import java.util.Map;

public interface CMAdapter extends CMInteractor {
    /**
     * Revisions here are plain strings, unlike the Revision objects taken by getRevision and
     * export and returned by listRevisions.
     */
    void showDiff(File fileOrDir, String revision1, String revision2) throws ConfigurationManagementException;

    /**
     * Overloads the inherited isFeatureSupported(InteractorSupportedFeature); the compiler picks
     * the version by the static type of the feature argument.
     */
    boolean isFeatureSupported(AdapterSupportedFeature feature);

    Map<File, Revision> getRevisionFromLastUpdate(Collection<File> files) throws ConfigurationManagementException;

    void moveFile(File from, File to) throws ConfigurationManagementException;

    void add(Collection<File> files) throws ConfigurationManagementException;

    void remove(Collection<File> files) throws ConfigurationManagementException;

    void checkout(Collection<File> files) throws ConfigurationManagementException;

    void uncheckout(Collection<File> files) throws ConfigurationManagementException;

    void checkin(Collection<File> files, String comment) throws ConfigurationManagementException;

    void checkin(File file, String comment) throws ConfigurationManagementException;

    void getLatest(Collection<File> files) throws ConfigurationManagementException;

    Map<File, Boolean> isLatest(Collection<File> files) throws ConfigurationManagementException;

    void update(File file) throws ConfigurationManagementException;

    Map<File, LocalStatus> getCheckedOutStatus(Collection<File> files) throws ConfigurationManagementException;

    /**
     * Takes the requested revision per file as a map and returns nothing, so failure shows only as
     * the exception.
     */
    void getRevision(Map<File, Revision> fileRevisions) throws ConfigurationManagementException;

    void export(Map<File, Revision> fileRevisions, Map<File, File> fileTargets) throws ConfigurationManagementException;

    boolean doTagsNeedComments();

    /**
     * Takes tag, comment and then the root directory, while addTagRecursively takes the directory
     * first; swapping the two String arguments still compiles.
     */
    void removeTag(String tag, String comment, File recurseRoot) throws ConfigurationManagementException;

    void addTagRecursively(File directory, String tag, String comment) throws ConfigurationManagementException;

    void addTag(Collection<File> files, String tag, String comment) throws ConfigurationManagementException;

    void removeTag(Collection<File> files, String tag, String comment) throws ConfigurationManagementException;

    Collection<String> getTags(File file) throws ConfigurationManagementException;

    String getRepositorySpecifier(File file) throws ConfigurationManagementException;

    Collection<Revision> listRevisions(File file) throws ConfigurationManagementException;

    Map<File, Boolean> isCheckedOut(Collection<File> files) throws ConfigurationManagementException;

    Map<File, Boolean> isStored(Collection<File> files) throws ConfigurationManagementException;

    Collection<String> getForbiddenFileNames();

    void resolveConflict(File file) throws ConfigurationManagementException;
}

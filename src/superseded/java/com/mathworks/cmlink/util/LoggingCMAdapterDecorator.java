/*
 * Extends CMAdapterDecorator and overrides a set of its methods. Each override calls the inherited
 * implementation with the same arguments and returns its result unchanged, with no step before or
 * after. For every call shown, behaviour is therefore the same as the superclass's.
 */
package com.mathworks.cmlink.util;

import com.mathworks.cmlink.api.AdapterSupportedFeature;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.FileState;
import com.mathworks.cmlink.api.InteractorSupportedFeature;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.api.customization.CustomizationWidgetFactory;
import com.mathworks.cmlink.util.adapter.internal.api.InternalCMAdapter;
import com.mathworks.cmlink.util.events.CMAdapterDecorator;

import java.io.File;
import java.util.Collection;
import java.util.Map;

public class LoggingCMAdapterDecorator extends CMAdapterDecorator {
    /**
     * The adapter is handed to CMAdapterDecorator; this class keeps no field of its own.
     */
    public LoggingCMAdapterDecorator(InternalCMAdapter cmAdapter) {
        super(cmAdapter);
    }

    /**
     * getDelegate stays protected while getDelegateAdapter below is public. Both return whatever
     * the superclass returns.
     */
    protected InternalCMAdapter getDelegate() {
        return super.getDelegate();
    }

    public InternalCMAdapter getDelegateAdapter() {
        return super.getDelegateAdapter();
    }

    /**
     * buildCustomActions and the two isFeatureSupported overloads pass the caller's argument to
     * the superclass exactly as given.
     */
    public void buildCustomActions(CustomizationWidgetFactory widgetFactory) {
        super.buildCustomActions(widgetFactory);
    }

    public boolean isFeatureSupported(InteractorSupportedFeature feature) {
        return super.isFeatureSupported(feature);
    }

    public void connect() throws ConfigurationManagementException {
        super.connect();
    }

    public boolean isFeatureSupported(AdapterSupportedFeature feature) {
        return super.isFeatureSupported(feature);
    }

    public String getSystemName() {
        return super.getSystemName();
    }

    public String getShortSystemName() {
        return super.getShortSystemName();
    }

    public void disconnect() throws ConfigurationManagementException {
        super.disconnect();
    }

    public boolean isReady() {
        return super.isReady();
    }

    public void moveFile(File from, File to) throws ConfigurationManagementException {
        super.moveFile(from, to);
    }

    /**
     * Collections pass to the superclass as the same reference. Nothing here splits or copies
     * them, unlike CMAdapterFileBundling.
     */
    public void add(Collection<File> filesToAdd) throws ConfigurationManagementException {
        super.add(filesToAdd);
    }

    public void remove(Collection<File> filesToRemove) throws ConfigurationManagementException {
        super.remove(filesToRemove);
    }

    public void checkout(Collection<File> filesToCheckout) throws ConfigurationManagementException {
        super.checkout(filesToCheckout);
    }

    public void uncheckout(Collection<File> filesToUncheckout) throws ConfigurationManagementException {
        super.uncheckout(filesToUncheckout);
    }

    /**
     * Both checkin overloads are overridden, the collection form here and the single-file form
     * below, and each forwards to the matching superclass overload.
     */
    public void checkin(Collection<File> filesToCheckin,
                        String comment) throws ConfigurationManagementException {
        super.checkin(filesToCheckin, comment);
    }

    public void checkin(File fileToCheckin,
                        String comment) throws ConfigurationManagementException {
        super.checkin(fileToCheckin, comment);
    }

    public void getLatest(Collection<File> files) throws ConfigurationManagementException {
        super.getLatest(files);
    }

    public Map<File, Boolean> isLatest(Collection<File> files) throws ConfigurationManagementException {
        return super.isLatest(files);
    }

    public void update(File comparePoint) throws ConfigurationManagementException {
        super.update(comparePoint);
    }

    /**
     * getFileState and getStateForAllKnownFilesRecursively return the very map object the
     * superclass returned, so a caller sees the superclass's own instance.
     */
    public Map<File, FileState> getFileState(Collection<File> files) throws ConfigurationManagementException {
        return super.getFileState(files);
    }

    public Map<File, FileState> getStateForAllKnownFilesRecursively(File directory) throws ConfigurationManagementException {
        return super.getStateForAllKnownFilesRecursively(directory);
    }

    public void getRevision(Map<File, Revision> filesAndRevisionSpecifiers) throws ConfigurationManagementException {
        super.getRevision(filesAndRevisionSpecifiers);
    }

    public void export(Map<File, Revision> source,
                       Map<File, File> destination) throws ConfigurationManagementException {
        super.export(source, destination);
    }

    public boolean doTagsNeedComments() {
        return super.doTagsNeedComments();
    }

    /**
     * Both removeTag overloads are kept: this one works from a root directory, and the one below
     * takes explicit files.
     */
    public void removeTag(String tagLabel,
                          String comment,
                          File recurseRoot) throws ConfigurationManagementException {
        super.removeTag(tagLabel, comment, recurseRoot);
    }

    public void addTagRecursively(File dir,
                                  String tagLabel,
                                  String comment) throws ConfigurationManagementException {
        super.addTagRecursively(dir, tagLabel, comment);
    }

    public void addTag(Collection<File> pathList,
                       String label,
                       String comment) throws ConfigurationManagementException {
        super.addTag(pathList, label, comment);
    }

    public void removeTag(Collection<File> files,
                          String tagLabel,
                          String comment) throws ConfigurationManagementException {
        super.removeTag(files, tagLabel, comment);
    }

    public Collection<String> getTags(File file) throws ConfigurationManagementException {
        return super.getTags(file);
    }

    public String getRepositorySpecifier(File file) throws ConfigurationManagementException {
        return super.getRepositorySpecifier(file);
    }

    public Collection<Revision> listRevisions(File comparePoint) throws ConfigurationManagementException {
        return super.listRevisions(comparePoint);
    }

    /**
     * No method here catches anything, so ConfigurationManagementException from the superclass
     * propagates unchanged, as it does for isStored.
     */
    public Map<File, Boolean> isStored(Collection<File> files) throws ConfigurationManagementException {
        return super.isStored(files);
    }

    public Collection<String> getForbiddenFileNames() {
        return super.getForbiddenFileNames();
    }

    public void resolveConflict(File conflictedFile) throws ConfigurationManagementException {
        super.resolveConflict(conflictedFile);
    }
}

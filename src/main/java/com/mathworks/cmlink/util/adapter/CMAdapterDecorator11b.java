/*
 * Forwards every CMAdapter operation, unchanged, to one wrapped adapter held in
 * fCMAdapterDelegate, so a subclass can override only the calls it wants to alter and reach the
 * wrapped adapter through super. The delegate is fixed at construction and is the only state.
 * Arguments, return values and ConfigurationManagementExceptions pass through as they are. The
 * class and its constructor are package-private, so decorators in this package such as
 * CMAdapterFileBundling extend it. Decorators can be stacked, which means the delegate may itself
 * be another decorator.
 */
package com.mathworks.cmlink.util.adapter;

import com.mathworks.cmlink.api.AdapterSupportedFeature;
import com.mathworks.cmlink.api.CMAdapter;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.InteractorSupportedFeature;
import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.api.ProgressIndicator;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.api.StatusListener;
import com.mathworks.cmlink.api.Terminator;
import com.mathworks.cmlink.api.resources.CMResources;

import java.io.File;
import java.util.Collection;
import java.util.Map;

/**
 * Base decorator that forwards every CMAdapter call to a wrapped adapter.
 */
class CMAdapterDecorator11b implements CMAdapter {
    /**
     * A reference to a cmAdapter that this class wraps.
     * Note all methods of this class delegate to this adapter.
     * The adapter referred to is not necessarily the lowest
     * level adapter in this delegation chain.
     */
    protected final CMAdapter fCMAdapterDelegate;

    /**
     * @param cmAdapter The CMAdapter that this class delegates all method
     *                  calls to.
     * @throws NullPointerException if cmAdapter is null.
     */
    CMAdapterDecorator11b(CMAdapter cmAdapter) {
        // A null delegate is rejected here, so every forwarding method below can dereference
        // fCMAdapterDelegate without checking it first. The message text is looked up through
        // CMResources rather than written inline.
        if (cmAdapter == null) {
            throw new NullPointerException(CMResources.getString("cmStatus" +
                ".exception" +
                ".NullDelegateAdapter"));
        }
        fCMAdapterDelegate = cmAdapter;
    }

    /**
     * @return The adapter this decorator directly wraps.
     */
    public CMAdapter getDelegateAdapter() {
        // Returns the same reference that was passed to the constructor. To reach the innermost
        // adapter, a caller has to keep unwrapping while the result is still an instance of this
        // class.
        return fCMAdapterDelegate;
    }

    public void showDiff(File fileOrDir,
                         String revision1,
                         String revision2) throws ConfigurationManagementException {
        fCMAdapterDelegate.showDiff(fileOrDir, revision1, revision2);
    }

    /**
     * There are two isFeatureSupported overloads, one taking InteractorSupportedFeature and one
     * taking AdapterSupportedFeature. The overload is chosen at compile time from the argument
     * type, and both simply ask the delegate.
     */
    public boolean isFeatureSupported(InteractorSupportedFeature feature) {
        return fCMAdapterDelegate.isFeatureSupported(feature);
    }

    /**
     * connect and disconnect are forwarded without keeping any local connection flag, so what
     * isReady reports depends entirely on the delegate.
     */
    public void connect() throws ConfigurationManagementException {
        fCMAdapterDelegate.connect();
    }

    public boolean isFeatureSupported(AdapterSupportedFeature feature) {
        return fCMAdapterDelegate.isFeatureSupported(feature);
    }

    public String getVersion() {
        return fCMAdapterDelegate.getVersion();
    }

    public String getSystemName() {
        return fCMAdapterDelegate.getSystemName();
    }

    public String getShortSystemName() {
        return fCMAdapterDelegate.getShortSystemName();
    }

    public void registerStatusListener(StatusListener listener) {
        fCMAdapterDelegate.registerStatusListener(listener);
    }

    public void disconnect() throws ConfigurationManagementException {
        fCMAdapterDelegate.disconnect();
    }

    public void registerProgressIndicator(ProgressIndicator progressIndicator) {
        fCMAdapterDelegate.registerProgressIndicator(progressIndicator);
    }

    public String getSystemVersion() {
        return fCMAdapterDelegate.getSystemVersion();
    }

    public void setTerminator(Terminator terminator) {
        fCMAdapterDelegate.setTerminator(terminator);
    }

    public boolean isReady() {
        return fCMAdapterDelegate.isReady();
    }

    /**
     * The returned map is the delegate's own object, not a copy. CMAdapterFileBundling overrides
     * this method and instead merges per-group results into a fresh HashMap.
     */
    public Map<File, Revision> getRevisionFromLastUpdate(Collection<File> files) throws ConfigurationManagementException {
        return fCMAdapterDelegate.getRevisionFromLastUpdate(files);
    }

    public void moveFile(File from, File to) throws ConfigurationManagementException {
        fCMAdapterDelegate.moveFile(from, to);
    }

    /**
     * The collection reaches the delegate as the same reference, whatever its size. Splitting it
     * into groups is left to subclasses such as CMAdapterFileBundling.
     */
    public void add(Collection<File> filesToAdd) throws ConfigurationManagementException {
        fCMAdapterDelegate.add(filesToAdd);

    }

    public void remove(Collection<File> filesToRemove) throws ConfigurationManagementException {
        fCMAdapterDelegate.remove(filesToRemove);

    }

    public void checkout(Collection<File> filesToCheckout) throws ConfigurationManagementException {
        fCMAdapterDelegate.checkout(filesToCheckout);

    }

    public void uncheckout(Collection<File> filesToUncheckout) throws ConfigurationManagementException {
        fCMAdapterDelegate.uncheckout(filesToUncheckout);

    }

    public void checkin(Collection<File> filesToCheckin,
                        String comment) throws ConfigurationManagementException {
        fCMAdapterDelegate.checkin(filesToCheckin, comment);

    }

    /**
     * This single-file checkin is separate from the collection overload above.
     * CMAdapterFileBundling overrides only the collection form, so single-file check-ins pass
     * straight through it.
     */
    public void checkin(File fileToCheckin,
                        String comment) throws ConfigurationManagementException {
        fCMAdapterDelegate.checkin(fileToCheckin, comment);

    }

    public void getLatest(Collection<File> files) throws ConfigurationManagementException {
        fCMAdapterDelegate.getLatest(files);
    }

    public Map<File, Boolean> isLatest(Collection<File> files) throws ConfigurationManagementException {
        return fCMAdapterDelegate.isLatest(files);
    }

    /**
     * update takes one compare point rather than a file collection, so no subclass in this
     * document splits it.
     */
    public void update(File comparePoint) throws ConfigurationManagementException {
        fCMAdapterDelegate.update(comparePoint);

    }

    public Map<File, LocalStatus> getCheckedOutStatus(Collection<File> files) throws ConfigurationManagementException {
        return fCMAdapterDelegate.getCheckedOutStatus(files);
    }

    public void getRevision(Map<File, Revision> filesAndRevisionSpecifiers) throws ConfigurationManagementException {
        fCMAdapterDelegate.getRevision(filesAndRevisionSpecifiers);

    }

    public void export(Map<File, Revision> source,
                       Map<File, File> destination) throws ConfigurationManagementException {
        fCMAdapterDelegate.export(source, destination);

    }

    public boolean doTagsNeedComments() {
        return fCMAdapterDelegate.doTagsNeedComments();
    }

    /**
     * This removeTag works from a root directory, while the overload further down takes an
     * explicit file collection. Only the collection form is split into groups by
     * CMAdapterFileBundling.
     */
    public void removeTag(String tagLabel,
                          String comment,
                          File recurseRoot) throws ConfigurationManagementException {
        fCMAdapterDelegate.removeTag(tagLabel, comment, recurseRoot);

    }

    public void addTagRecursively(File dir,
                                  String tagLabel,
                                  String comment) throws ConfigurationManagementException {
        fCMAdapterDelegate.addTagRecursively(dir, tagLabel, comment);

    }

    public void addTag(Collection<File> pathList,
                       String label,
                       String comment) throws ConfigurationManagementException {
        fCMAdapterDelegate.addTag(pathList, label, comment);

    }

    public void removeTag(Collection<File> files,
                          String tagLabel,
                          String comment) throws ConfigurationManagementException {
        fCMAdapterDelegate.removeTag(files, tagLabel, comment);
    }

    public Collection<String> getTags(File file) throws ConfigurationManagementException {
        return fCMAdapterDelegate.getTags(file);
    }

    public String getRepositorySpecifier(File file) throws ConfigurationManagementException {
        return fCMAdapterDelegate.getRepositorySpecifier(file);
    }


    public Collection<Revision> listRevisions(File comparePoint) throws ConfigurationManagementException {
        return fCMAdapterDelegate.listRevisions(comparePoint);
    }

    /**
     * Like the other map-returning queries, the result is handed back as the delegate produced it,
     * with no merging or filtering at this level.
     */
    public Map<File, Boolean> isCheckedOut(Collection<File> files) throws ConfigurationManagementException {
        return fCMAdapterDelegate.isCheckedOut(files);
    }

    public Map<File, Boolean> isStored(Collection<File> files) throws ConfigurationManagementException {
        return fCMAdapterDelegate.isStored(files);
    }

    public Collection<String> getForbiddenFileNames() {
        return fCMAdapterDelegate.getForbiddenFileNames();
    }

    public void resolveConflict(File conflictedFile) throws ConfigurationManagementException {
        fCMAdapterDelegate.resolveConflict(conflictedFile);
    }
}

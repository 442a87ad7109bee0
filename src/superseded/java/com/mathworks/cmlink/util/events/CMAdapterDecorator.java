/*
 * Forwards every InternalCMAdapter call to one wrapped adapter, so that subclasses can override
 * just the calls they need to observe or change, such as firing events after the delegate returns.
 * Decorators can be stacked, each holding the next as its delegate, and extractDelegate walks that
 * stack from the outside in. Every forwarding method reaches the delegate through getDelegate(),
 * while extractDelegate and getDelegateAdapter read the field directly, so overriding getDelegate
 * redirects forwarded calls but not the chain walk. Return values and exceptions from the delegate
 * pass back unchanged.
 */
package com.mathworks.cmlink.util.events;

import com.mathworks.cmlink.api.AdapterSupportedFeature;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.FileState;
import com.mathworks.cmlink.api.InteractorSupportedFeature;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.api.customization.CustomizationWidgetFactory;
import com.mathworks.cmlink.util.adapter.internal.api.InternalCMAdapter;

import java.io.File;
import java.util.Collection;
import java.util.Map;

public class CMAdapterDecorator implements InternalCMAdapter {

    /**
     * Next adapter in the chain; it is set once and is null when the no-argument constructor is
     * used.
     */
    protected final InternalCMAdapter fCMAdapterDelegate;

    /**
     * Subclasses using this constructor must override getDelegate(), since every forwarding method
     * dereferences its result.
     */
    protected CMAdapterDecorator() {
        this(null);
    }
    
    /**
     * Returns the CMAdapterDecorator of a specific class in the delegator chain, or null if no delegator in the chain
     * matches that class.
     * 
     * @param cMAdapterDecoratorClass
     *            - The class of the delegate to fetch
     * @return The delegator of class cMAdapterDecoratorClass.
     */
    public CMAdapterDecorator extractDelegate(Class<? extends CMAdapterDecorator> cMAdapterDecoratorClass) {
        // True when this object's runtime class is the requested class or extends it, so asking
        // for CMAdapterDecorator.class always returns the outermost decorator itself.
        if (cMAdapterDecoratorClass.isAssignableFrom(getClass())) {
            return this;
        }
        // Recurse only while the delegate is itself a decorator; for example, with outer A
        // wrapping decorator B wrapping a plain adapter, a request that matches only B returns B
        // after one step.
        if (fCMAdapterDelegate instanceof CMAdapterDecorator) {
            return ((CMAdapterDecorator) fCMAdapterDelegate).extractDelegate(cMAdapterDecoratorClass);
        }
        // Reached at the first non-decorator delegate, including a null one, when no level
        // matched.
        return null;
    }

    /**
     * Creates a decorator delegating to the given adapter.
     */
    public CMAdapterDecorator(final InternalCMAdapter adapter) {
        fCMAdapterDelegate = adapter;
    }

    /**
     * Hook used by all forwarding methods below; overriding it changes where calls go without
     * touching the stored field.
     */
    protected InternalCMAdapter getDelegate() {
        return fCMAdapterDelegate;
    }

    /**
     * Returns the delegate immediately at this delegate level.
     *
     * @return The delegate immediately at this delegate level.
     */
    public InternalCMAdapter getDelegateAdapter() {
        // Returns the stored field one level down, ignoring any getDelegate override; it is null
        // for decorators built with the no-argument constructor.
        return fCMAdapterDelegate;
    }

    /**
     * Override each method to call the super version and to call any new code (firing new events for instance).
     */
    @Override
    public void buildCustomActions(final CustomizationWidgetFactory factory) {
        getDelegate().buildCustomActions(factory);
    }

    /**
     * The interactor-level and adapter-level isFeatureSupported overloads are forwarded
     * separately, so a subclass must override each one it wants to alter.
     */
    @Override
    public boolean isFeatureSupported(final InteractorSupportedFeature feature) {
        return getDelegate().isFeatureSupported(feature);
    }

    @Override
    public void connect() throws ConfigurationManagementException {
        getDelegate().connect();
    }

    @Override
    public boolean isFeatureSupported(final AdapterSupportedFeature feature) {
        return getDelegate().isFeatureSupported(feature);
    }

    @Override
    public String getSystemName() {
        return getDelegate().getSystemName();
    }

    @Override
    public String getShortSystemName() {
        return getDelegate().getShortSystemName();
    }

    @Override
    public void disconnect() throws ConfigurationManagementException {
        getDelegate().disconnect();
    }

    @Override
    public boolean isReady() {
        return getDelegate().isReady();
    }

    @Override
    public Map<File, FileState> getFileState(final Collection<File> files) throws ConfigurationManagementException {
        return getDelegate().getFileState(files);
    }

    @Override
    public void moveFile(final File currentFileLocation, final File newFileLocation) throws ConfigurationManagementException {
        getDelegate().moveFile(currentFileLocation, newFileLocation);
    }

    @Override
    public void add(final Collection<File> files) throws ConfigurationManagementException {
        getDelegate().add(files);
    }

    @Override
    public void remove(final Collection<File> files) throws ConfigurationManagementException {
        getDelegate().remove(files);
    }

    @Override
    public void checkout(final Collection<File> files) throws ConfigurationManagementException {
        getDelegate().checkout(files);
    }

    @Override
    public void uncheckout(final Collection<File> files) throws ConfigurationManagementException {
        getDelegate().uncheckout(files);
    }

    @Override
    public void checkin(final Collection<File> files, final String comment) throws ConfigurationManagementException {
        getDelegate().checkin(files, comment);
    }

    /**
     * The single-file checkin is forwarded as is rather than wrapped into the collection form, so
     * a subclass tracking check-ins has to override both overloads.
     */
    @Override
    public void checkin(File file, String comment) throws ConfigurationManagementException {
        getDelegate().checkin(file, comment);
    }

    @Override
    public void getLatest(final Collection<File> files) throws ConfigurationManagementException {
        getDelegate().getLatest(files);
    }

    @Override
    public Map<File, FileState> getStateForAllKnownFilesRecursively(final File aDirectory) throws ConfigurationManagementException {
        return getDelegate().getStateForAllKnownFilesRecursively(aDirectory);
    }

    @Override
    public Map<File, Boolean> isLatest(final Collection<File> files) throws ConfigurationManagementException {
        return getDelegate().isLatest(files);
    }

    @Override
    public void update(final File aDirectory) throws ConfigurationManagementException {
        getDelegate().update(aDirectory);
    }

    @Override
    public void getRevision(final Map<File, Revision> filesToRevisions) throws ConfigurationManagementException {
        getDelegate().getRevision(filesToRevisions);
    }

    /**
     * Both maps are handed to the delegate as the caller built them, keyed by working-copy file.
     */
    @Override
    public void export(final Map<File, Revision> fileToRevisionMap, final Map<File, File> fileToExportLocationMap) throws ConfigurationManagementException {
        getDelegate().export(fileToRevisionMap, fileToExportLocationMap);
    }

    /**
     * AbstractLocationFileRevisionGenerator.getConflictSource calls this, so a decorator
     * overriding it changes which revision is exported as the conflict source.
     */
    @Override
    public Revision getRevisionCausingConflict(File fileToConflict) throws ConfigurationManagementException {
        return getDelegate().getRevisionCausingConflict(fileToConflict);
    }

    @Override
    public boolean doTagsNeedComments() {
        return getDelegate().doTagsNeedComments();
    }

    @Override
    public void removeTag(String currentTagName, String comment, File aStartDir) throws ConfigurationManagementException {
        getDelegate().removeTag(currentTagName, comment, aStartDir);
    }

    @Override
    public void addTagRecursively(File aStartDir, String newTagName, String comment) throws ConfigurationManagementException {
        getDelegate().addTagRecursively(aStartDir, newTagName, comment);
    }

    @Override
    public void addTag(Collection<File> aTarget, String newTagName, String comment) throws ConfigurationManagementException {
        getDelegate().addTag(aTarget, newTagName, comment);
    }

    @Override
    public void removeTag(Collection<File> aTarget, String currentTagName, String comment) throws ConfigurationManagementException {
        getDelegate().removeTag(aTarget, currentTagName, comment);
    }

    @Override
    public Collection<String> getTags(File fileUnderTest) throws ConfigurationManagementException {
        return getDelegate().getTags(fileUnderTest);
    }

    @Override
    public String getRepositorySpecifier(File fileInRepository) throws ConfigurationManagementException {
        return getDelegate().getRepositorySpecifier(fileInRepository);
    }

    @Override
    public Collection<Revision> listRevisions(File file) throws ConfigurationManagementException {
        return getDelegate().listRevisions(file);
    }

    @Override
    public Map<File, Boolean> isStored(Collection<File> aFileDirList) throws ConfigurationManagementException {
        return getDelegate().isStored(aFileDirList);
    }

    @Override
    public Collection<String> getForbiddenFileNames() {
        return getDelegate().getForbiddenFileNames();
    }

    @Override
    public void resolveConflict(File file) throws ConfigurationManagementException {
        getDelegate().resolveConflict(file);
    }

    @Override
    public boolean canCommitEmpty() throws ConfigurationManagementException {
        return getDelegate().canCommitEmpty();
    }
}

/*
 * Presents an old adapter object as an internal adapter, choosing behaviour by which public
 * adapter interface the object implements: the earliest API, the r14a API, or, failing both, the
 * r16b API. Most operations are forwarded by reflection with the same arguments. File state and
 * conflict queries differ per version, and their results are wrapped or rebuilt into internal
 * types. Interactor calls such as connect go through the superclass to the same object.
 * Capabilities these adapters lack, such as aux files or an initial message, get fixed answers.
 */
package com.mathworks.cmlink.util.adapter.wrappers;

import com.mathworks.cmlink.api.AdapterSupportedFeature;
import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.ConflictedRevisions;
import com.mathworks.cmlink.api.FileState;
import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.api.customization.CMWidget;
import com.mathworks.cmlink.api.customization.CustomizationWidgetFactory;
import com.mathworks.cmlink.util.adapter.wrappers.r16b.conversion.FileState16bWrap;
import com.mathworks.cmlink.util.behaviour.BasicCMActionManager;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalCustomizationFileActionFactory;
import com.mathworks.cmlink.util.internalapi.InternalFileState;
import com.mathworks.cmlink.util.status.ImmutableFileState;
import com.mathworks.cmlink.util.status.NoBaseConflictedRevision;
import com.mathworks.toolbox.cmlinkutils.file.FileLists;
import com.mathworks.widgets.ComponentBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class CMAdapterWrapper extends CMInteractorWrapper implements InternalCMAdapter {
    private final CMAdapterCaller fCaller = new CMAdapterCaller();
    /**
     * Old adapter as an untyped object; the same object is handed to the superclass as its
     * interactor.
     */
    private final Object fOldCMAdapter;
    /**
     * Sandbox folder the adapter was created for; from the factory wrapper this is the folder
     * passed to getAdapterForThisSandboxDir.
     */
    private final File fRootDir;
    private final ApplicationInteractor fApplicationInteractor;

    public CMAdapterWrapper(final Object unwrap, final File rootDir, final ApplicationInteractor applicationInteractor) {
        super(unwrap);
        fRootDir = rootDir;
        fOldCMAdapter = unwrap;
        fApplicationInteractor = applicationInteractor;
    }

    /**
     * Hands the delegate a wrapper around the internal factory; a delegate without this method
     * does nothing, and an exception the delegate throws is swallowed.
     */
    public void buildCustomFileActions(final InternalCustomizationFileActionFactory factory) {
        try {
            fCaller.runOnDelegate(new DefaultMethodInvocation() {
                @Override
                public Object call() {
                    return null; // Do nothing, this old adapter doesn't have this feature.
                }
            }, fOldCMAdapter, new CustomizationFileActionFactoryWrapper(factory));
        } catch (ConfigurationManagementException e) {
            // Failures of the old adapter are ignored.
        }
    }

    @Override
    public boolean isFeatureSupported(final AdapterSupportedFeature feature) {
        // LIST_REVISIONS is reported supported for every old adapter; for the earliest API,
        // LATEST_REVISION and LOCK are also assumed supported without asking.
        if (feature.equals(AdapterSupportedFeature.LIST_REVISIONS)) {
            return true;
        } else if ((feature == AdapterSupportedFeature.LATEST_REVISION || feature == AdapterSupportedFeature.LOCK)
                && is12aOrEarlier()) {
            return true;
        }

        // Other features are asked of the delegate; any exception, including a missing method,
        // counts as unsupported.
        try {
            return (Boolean) fCaller.callOnDelegate(fOldCMAdapter, feature);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Package-private accessors for the interactor and root folder given at construction.
     */
    ApplicationInteractor getApplicationInteractor() {
        return fApplicationInteractor;
    }

    File getRootDir() {
        return fRootDir;
    }

    /**
     * Version tests use the public interface types; an object implementing neither is treated as
     * the r16b API elsewhere in this class.
     */
    private boolean is12aOrEarlier() {
        return fOldCMAdapter instanceof com.mathworks.cmlink.api.CMAdapter;
    }

    private boolean is14a() {
        return fOldCMAdapter instanceof com.mathworks.cmlink.api.version.r14a.CMAdapter;
    }

    @Override
    public void buildCustomActions(final CustomizationWidgetFactory factory) {
        // Interactor customizations are built first; the tag action is then added only for r14a
        // adapters or earliest-API adapters that report TAG support.
        super.buildCustomActions(factory);

        if (is14a() || (is12aOrEarlier() && isFeatureSupported(AdapterSupportedFeature.TAG))) {
            final LegacyTagCustomization projectTagging = new LegacyTagCustomization(this);
            final CMWidget widget = factory.createActionWidget(LegacyTagCustomization.getName(),
                    LegacyTagCustomization.provideIcon(), projectTagging);

            // Sets a fixed component name on the tag widget, which only takes effect for
            // ComponentBuilder widgets.
            nameWidget(widget, "ui.button.cm.tagProject");
        }
    }

    public static void nameWidget(final CMWidget widget, final String name) {
        if (widget instanceof ComponentBuilder) {
            ((ComponentBuilder) widget).getComponent().setName(name);
        }
    }

    @Override
    public Map<File, InternalFileState> getStateForAllKnownFilesRecursively(final File folder)
            throws ConfigurationManagementException {
        // For the earliest API the recursive state is built locally, from a listing of all
        // children followed by per-file state; the newer APIs answer directly and only their state
        // objects are wrapped.
        if (is12aOrEarlier()) {
            return getStateForAllKnownFilesRecursively12a(folder);
        } else if (is14a()) {
            return wrap14a((Map<File, FileState>) fCaller.callOnDelegate(fOldCMAdapter, folder));
        }

        return wrap16b((Map<File, com.mathworks.cmlink.api.version.r16b.FileState>) fCaller.callOnDelegate(fOldCMAdapter, folder));
    }

    private Map<File, InternalFileState> getStateForAllKnownFilesRecursively12a(final File folder)
            throws ConfigurationManagementException {
        // Passes the delegate's forbidden file names to the child listing, so a failure fetching
        // them surfaces as a RuntimeException.
        final Collection<File> files = FileLists.listAllChildren(folder, getForbiddenFileNames());
        return getFileState(files);
    }

    @Override
    public String getRepositorySpecifier(final File folder) throws ConfigurationManagementException {
        return (String) fCaller.callOnDelegate(fOldCMAdapter, folder);
    }

    @Override
    public void moveFile(final File fromFile, final File toFile) throws ConfigurationManagementException {
        fCaller.runOnDelegate(fOldCMAdapter, fromFile, toFile);
    }

    @Override
    public Map<File, InternalFileState> getFileState(final Collection<File> fileList)
            throws ConfigurationManagementException {
        // The earliest API is called directly through a cast, not by reflection, combining three
        // calls: local status, revision and checked-out flag.
        if (is12aOrEarlier()) {
            final com.mathworks.cmlink.api.CMAdapter casted = (com.mathworks.cmlink.api.CMAdapter) fOldCMAdapter;
            final Map<File, LocalStatus> stat = casted.getCheckedOutStatus(fileList);

            // Only go to the server for information when we will get something useful:
            final Collection<File> filesToGetServerInfoFor = new ArrayList<File>();
            // Revision and checked-out queries go only to files whose local status is one of these
            // four. For example, with a MODIFIED and b in any other status, only a is sent, so b
            // ends up with a null revision and checkedOut false.
            final Collection<LocalStatus> mustGetRevision = EnumSet.of(LocalStatus.MODIFIED,
                    LocalStatus.DELETED, LocalStatus.UNMODIFIED, LocalStatus.CONFLICTED);
            for (final Map.Entry<File, LocalStatus> entry : stat.entrySet()) {
                if (mustGetRevision.contains(entry.getValue())) {
                    filesToGetServerInfoFor.add(entry.getKey());
                }
            }

            final Map<File, Revision> revisions = casted.getRevisionFromLastUpdate(filesToGetServerInfoFor);
            final Map<File, Boolean> isCheckedOut = casted.isCheckedOut(filesToGetServerInfoFor);

            final Map<File, InternalFileState> result = new HashMap<File, InternalFileState>();
            // Results follow the input list, not the status map, so a file the delegate gave no
            // status for still gets an entry, with a null status.
            for (final File file : fileList) {
                final Boolean serverSaysCheckedOut = isCheckedOut.get(file);
                // A missing server answer counts as not checked out, which avoids unboxing a null.
                final boolean checkedOut = serverSaysCheckedOut == null ? false : serverSaysCheckedOut;

                result.put(file, new ImmutableFileState(stat.get(file), revisions.get(file), checkedOut));
            }

            return result;
        } else if (is14a()) {
            // Newer APIs return their own state objects; each is wrapped in the matching internal
            // type.
            return wrap14a((Map<File, FileState>) fCaller.callOnDelegate(fOldCMAdapter, fileList));
        } else {
            return wrap16b((Map<File, com.mathworks.cmlink.api.version.r16b.FileState>) fCaller.callOnDelegate(fOldCMAdapter, fileList));
        }
    }

    @Override
    public void add(final Collection<File> fileList) throws ConfigurationManagementException {
        fCaller.runOnDelegate(fOldCMAdapter, fileList);
    }

    @Override
    public void remove(final Collection<File> fileList) throws ConfigurationManagementException {
        fCaller.runOnDelegate(fOldCMAdapter, fileList);
    }

    @Override
    public void checkout(final Collection<File> fileList) throws ConfigurationManagementException {
        fCaller.runOnDelegate(fOldCMAdapter, fileList);
    }

    @Override
    public void uncheckout(final Collection<File> fileList, final Attribute... attributes)
            throws ConfigurationManagementException {
        // The attributes are not forwarded; the delegate receives only the file list.
        fCaller.runOnDelegate(fOldCMAdapter, fileList);
    }

    @Override
    public void checkin(final Collection<File> fileList, final String message) throws ConfigurationManagementException {
        fCaller.runOnDelegate(fOldCMAdapter, fileList, message);
    }

    @Override
    public void checkin(final File folder, final String message) throws ConfigurationManagementException {
        fCaller.runOnDelegate(fOldCMAdapter, folder, message);
    }

    @Override
    public void getLatest(final Collection<File> fileList) throws ConfigurationManagementException {
        fCaller.runOnDelegate(fOldCMAdapter, fileList);
    }

    @Override
    public Map<File, Boolean> isLatest(final Collection<File> fileList) throws ConfigurationManagementException {
        return (Map<File, Boolean>) fCaller.callOnDelegate(fOldCMAdapter, fileList);
    }

    @Override
    public void update(final File folder) throws ConfigurationManagementException {
        fCaller.runOnDelegate(fOldCMAdapter, folder);
    }

    @Override
    public void getRevision(final Map<File, Revision> fileRevisionMap) throws ConfigurationManagementException {
        fCaller.runOnDelegate(fOldCMAdapter, fileRevisionMap);
    }

    @Override
    public void export(final Map<File, Revision> fileRevisionMap, final Map<File, File> sourceAndTarget)
            throws ConfigurationManagementException {
        fCaller.runOnDelegate(fOldCMAdapter, fileRevisionMap, sourceAndTarget);
    }

    @Override
    public ConflictedRevisions getRevisionCausingConflict(final File folder) throws ConfigurationManagementException {
        // Earliest API: the current revision from an action manager built on this wrapper, with no
        // base. r14a: the delegate's single Revision, also with no base. r16b: the delegate
        // already returns ConflictedRevisions.
        if (is12aOrEarlier()) {
            return new NoBaseConflictedRevision(getMostRecentRevision(folder));
        } else if (is14a()) {
            return new NoBaseConflictedRevision(
                    (Revision) fCaller.callOnDelegate(fOldCMAdapter, folder));
        } else {
            return (ConflictedRevisions) fCaller.callOnDelegate(fOldCMAdapter, folder);
        }
    }

    private Revision getMostRecentRevision(final File folder) throws ConfigurationManagementException {
        // The manager is given this wrapper, so any adapter calls it makes come back through the
        // version checks here.
        return new BasicCMActionManager(this).getCurrentRevision(folder);
    }

    /**
     * Forwarded to the delegate; a delegate lacking the method raises a RuntimeException rather
     * than a checked error.
     */
    public void addTag(final Collection<File> files, final String tagName, final String tagDescription)
            throws ConfigurationManagementException {
        fCaller.runOnDelegate(fOldCMAdapter, files, tagName, tagDescription);
    }

    /**
     * The signature declares no checked exception, so a delegate failure is wrapped in a
     * RuntimeException.
     */
    public boolean doTagsNeedComments() {
        try {
            return (Boolean) fCaller.callOnDelegate(fOldCMAdapter);
        } catch (ConfigurationManagementException cme) {
            throw new RuntimeException(cme);
        }
    }

    public void removeTag(final Collection<File> files, final String tagName, final String tagDescription)
            throws ConfigurationManagementException {
        fCaller.runOnDelegate(fOldCMAdapter, files, tagName, tagDescription);
    }

    public Collection<String> getTags(final File file) throws ConfigurationManagementException {
        return (Collection<String>) fCaller.callOnDelegate(fOldCMAdapter, file);
    }

    @Override
    public Collection<Revision> listRevisions(final File file) throws ConfigurationManagementException {
        return (Collection<Revision>) fCaller.callOnDelegate(fOldCMAdapter, file);
    }

    @Override
    public Map<File, Boolean> isStored(final Collection<File> fileList) throws ConfigurationManagementException {
        return (Map<File, Boolean>) fCaller.callOnDelegate(fOldCMAdapter, fileList);
    }

    @Override
    public Collection<String> getForbiddenFileNames() {
        try {
            // Catches every exception, so a RuntimeException for a missing method is wrapped once
            // more.
            return (Collection<String>) fCaller.callOnDelegate(fOldCMAdapter);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void removeTag(final String tag, final String comment, final File file) throws ConfigurationManagementException {
        fCaller.runOnDelegate(fOldCMAdapter, tag, comment, file);
    }

    public void addTagRecursively(final File fileOrFolder, final String tagName, final String tagDescription)
            throws ConfigurationManagementException {
        fCaller.runOnDelegate(fOldCMAdapter, fileOrFolder, tagName, tagDescription);
    }

    @Override
    public void resolveConflict(File file) throws ConfigurationManagementException {
        fCaller.runOnDelegate(fOldCMAdapter, file);
    }

    @Override
    public Collection<File> writeAuxFiles() throws ConfigurationManagementException {
        // A new empty list each call, so callers may add to it without affecting later calls.
        return new ArrayList<File>(); // Old adapters write no aux files.
    }

    @Override
    public String getInitialCheckinMessage() {
        return ""; // Old adapters provide no initial message.
    }

    @Override
    public boolean canCommitEmpty() throws ConfigurationManagementException {
        // Old adapters are reported unable to commit with no changes.
        return false;
    }

    /**
     * Builds a new map with the same keys, wrapping each r14a state; the input map is not changed.
     */
    private static Map<File, InternalFileState> wrap14a(final Map<File, FileState> old) {
        final Map<File, InternalFileState> wrapped = new HashMap<File, InternalFileState>();
        for (Map.Entry<File, FileState> e : old.entrySet()) {
            wrapped.put(e.getKey(), new FileStateWrapper(e.getValue()));
        }
        return wrapped;
    }

    /**
     * Same as wrap14a for r16b states, using the r16b conversion wrapper.
     */
    private static Map<File, InternalFileState> wrap16b(final Map<File, com.mathworks.cmlink.api.version.r16b.FileState> old) {
        final Map<File, InternalFileState> wrapped = new HashMap<File, InternalFileState>();
        for (Map.Entry<File, com.mathworks.cmlink.api.version.r16b.FileState> e : old.entrySet()) {
            wrapped.put(e.getKey(), new FileState16bWrap(e.getValue()));
        }
        return wrapped;
    }

    @Override
    public boolean supportsPartialStatusCaching() {
        // Reported true for every wrapped adapter, regardless of version.
        return true;
    }
}

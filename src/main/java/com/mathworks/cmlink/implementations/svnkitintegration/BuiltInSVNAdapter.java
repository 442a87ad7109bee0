/*
 * Decorates a connecting SVNKit adapter for the application. The constructor wraps the adapter in
 * a CMAdapterWrapper for the decorator base and connects the interactor's terminator, progress
 * indicator and status broadcaster to it. Tag operations go straight to the connecting adapter.
 * Property, lock and status helpers are built around its client manager, and each status query
 * gets a new SVNKitStatusFetcher. Checkout leaves out existing directories and delegates to the
 * base. It then checks which files hold locks and throws an error listing any that do not, naming
 * the lock owner where the repository has one.
 */
package com.mathworks.cmlink.implementations.svnkitintegration;

import com.mathworks.cmlink.api.AdapterSupportedFeature;
import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.ConflictedRevisions;
import com.mathworks.cmlink.api.customization.CustomizationWidgetFactory;
import com.mathworks.cmlink.implementations.svncore.resources.SVNResources;
import com.mathworks.cmlink.implementations.svnkitintegration.actions.CustomizedControls;
import com.mathworks.cmlink.implementations.svnkitintegration.actions.SVNLockAction;
import com.mathworks.cmlink.implementations.svnkitintegration.connection.ConnectingSVNKitAdapter;
import com.mathworks.cmlink.implementations.svnkitintegration.locks.model.SVNKitLockManager;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.SVNKitPropertyEditor;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.SVNExternalEditorAction;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.SVNPropertyEditorAction;
import com.mathworks.cmlink.implementations.svnkitintegration.status.SVNKitStatusFetcher;
import com.mathworks.cmlink.util.adapter.wrappers.CMAdapterWrapper;
import com.mathworks.cmlink.util.adapter.wrappers.r11b.StatusBroadcasterAdapter;
import com.mathworks.cmlink.util.events.CMAdapterDecorator;
import com.mathworks.cmlink.util.internalapi.InternalCustomizationFileActionFactory;
import com.mathworks.cmlink.util.internalapi.InternalFileState;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeListFilter;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.collections.Transformer;

import java.io.File;
import java.util.Collection;
import java.util.Map;

import org.tmatesoft.svn.core.SVNLock;

public class BuiltInSVNAdapter extends CMAdapterDecorator
{
    /**
     * The same connecting adapter that the wrapper passed to super holds, kept here for calls that
     * bypass the base decorator, so both routes reach one instance.
     */
    private final ConnectingSVNKitAdapter fConnectingSVNKitAdapter;
    private final File fSandboxRoot;
    private final ApplicationInteractor fApplicationInteractor;

    public BuiltInSVNAdapter(final ConnectingSVNKitAdapter connectingSVNAdapter, final File sandboxRoot, final ApplicationInteractor interactor)
    {
        // super must come first, so the wrapper is built from the constructor arguments before any
        // field is set.
        super(new CMAdapterWrapper(connectingSVNAdapter, sandboxRoot, interactor));
        // The terminator, progress indicator and status listener are registered before any
        // operation can run, so cancellation, progress and status changes from SVNKit reach the
        // interactor from the first call.
        connectingSVNAdapter.setTerminator(interactor.getTerminator());
        connectingSVNAdapter.registerProgressIndicator(interactor.getProgressIndicator());
        connectingSVNAdapter.registerStatusListener(new StatusBroadcasterAdapter(interactor.getStatusBroadcaster()));
        fConnectingSVNKitAdapter = connectingSVNAdapter;
        fSandboxRoot = sandboxRoot;
        fApplicationInteractor = interactor;
    }

    @Override
    public boolean isFeatureSupported(final AdapterSupportedFeature feature)
    {
        // Conflict-revision lookup, served by getRevisionCausingConflict, is reported as supported
        // here; every other feature is left to the base decorator.
        return feature == AdapterSupportedFeature.GET_CONFLICT_REVISION || super.isFeatureSupported(feature);
    }

    @Override
    public void buildCustomActions(final CustomizationWidgetFactory creator)
    {
        // The SVN-specific controls are created first and the base controls after them, which sets
        // the order in which the factory receives them.
        CustomizedControls.create(fConnectingSVNKitAdapter, creator, fApplicationInteractor);
        super.buildCustomActions(creator);
    }

    /**
     * Each call builds two new action objects, the external editor action first and then the
     * property viewer action.
     */
    public void buildCustomFileActions(final InternalCustomizationFileActionFactory creator)
    {
        creator.createFileAction(generateNewExternalEditorAction());
        creator.createFileAction(generateNewViewPropertiesAction());
    }

    public SVNExternalEditorAction generateNewExternalEditorAction()
    {
        return new SVNExternalEditorAction(fConnectingSVNKitAdapter.getClientManager(), fApplicationInteractor);
    }

    public SVNPropertyEditorAction generateNewViewPropertiesAction()
    {
        return new SVNPropertyEditorAction(fConnectingSVNKitAdapter.getClientManager(), fApplicationInteractor);
    }

    /**
     * A new editor is made for each call, bound to the given file and the client manager the
     * connecting adapter returns at that moment.
     */
    public SVNKitPropertyEditor getEditorFor(File file)
    {
        return new SVNKitPropertyEditor(fConnectingSVNKitAdapter.getClientManager(), file);
    }

    public SVNLockAction generateNewLockEditorAction()
    {
        return new SVNLockAction(fConnectingSVNKitAdapter, fApplicationInteractor);
    }

    public SVNKitLockManager createLockManager() throws ConfigurationManagementException
    {
        // The caller owns the returned manager; assertCheckoutSuccessful shows the expected use:
        // update, read, then dispose in a finally block.
        return SVNKitLockManager.newInstance(fConnectingSVNKitAdapter, fApplicationInteractor);
    }

    public Map<File, InternalFileState> getStateForAllKnownFilesRecursively(File rootDir) throws ConfigurationManagementException
    {
        return produceStatusFetcher().getFileStatesIn(rootDir);
    }

    /**
     * The client manager, cancellable and progress indicator are read at call time rather than
     * cached with a fetcher, so every query uses what the connecting adapter and interactor hold
     * then.
     */
    private SVNKitStatusFetcher produceStatusFetcher()
    {
        return new SVNKitStatusFetcher(fConnectingSVNKitAdapter.getClientManager(), fConnectingSVNKitAdapter.getCancellable(), fApplicationInteractor.getProgressIndicator());
    }

    public boolean doTagsNeedComments()
    {
        return fConnectingSVNKitAdapter.doTagsNeedComments();

    }

    public void removeTag(final Collection<File> files, final String tag, final String comments) throws ConfigurationManagementException
    {
        fConnectingSVNKitAdapter.removeTag(files, tag, comments);

    }

    public void removeTag(final String tag, final String comments, final File tagRoot) throws ConfigurationManagementException
    {
        fConnectingSVNKitAdapter.removeTag(tag, comments, tagRoot);
    }

    public void addTagRecursively(final File dir, final String tag, final String comments) throws ConfigurationManagementException
    {
        fConnectingSVNKitAdapter.addTagRecursively(dir, tag, comments);

    }

    public Collection<String> getTags(final File subject) throws ConfigurationManagementException
    {
        return fConnectingSVNKitAdapter.getTags(subject);

    }

    public void addTag(final Collection<File> files, final String tagName, final String comment) throws ConfigurationManagementException
    {
        fConnectingSVNKitAdapter.addTag(files, tagName, comment);

    }

    public Map<File, InternalFileState> getFileState(final Collection<File> filesToUpdate) throws ConfigurationManagementException
    {
        // States are resolved against the sandbox root given at construction.
        return produceStatusFetcher().getFileState(filesToUpdate, fSandboxRoot);
    }

    public ConflictedRevisions getRevisionCausingConflict(final File file) throws ConfigurationManagementException
    {
        return produceStatusFetcher().getConflictedRevisions(file);
    }

    /**
     * Removes existing directories from the checkout operation and, after the checkout, reports an error listing
     * the files that did not end up locked.
     *
     * @param filesToCheckOut The files to check out.
     * @throws com.mathworks.cmlink.api.ConfigurationManagementException on failure.
     */
    @Override
    public void checkout(final Collection<File> filesToCheckOut) throws ConfigurationManagementException
    {
        // Keeps every path that does not exist yet or is not a directory; for example {a.m, lib
        // (an existing directory), b.m (not yet on disk)} becomes {a.m, b.m}.
        final Collection<File> newFilesToCheckOut = ListTransformer.transform(filesToCheckOut, new SafeListFilter<File>()
        {
            public boolean accept(final File file)
            {
                return !file.exists() || !file.isDirectory();
            }
        });
        super.checkout(newFilesToCheckOut);
        // The check runs on the filtered collection, so directories left out of the checkout are
        // never reported as unlocked.
        assertCheckoutSuccessful(newFilesToCheckOut);
    }

    private void assertCheckoutSuccessful(final Collection<File> checkedOutFiles) throws ConfigurationManagementException
    {
        // Uses the base decorator's getFileState rather than this class's fetcher-based one,
        // mapping each locked entry to null and each unlocked entry to its file.
        Collection<File> nonLockedFiles = ListTransformer.transform(super.getFileState(checkedOutFiles).entrySet(), new SafeTransformer<Map.Entry<File, InternalFileState>, File>()
        {
            @Override
            public File transform(final Map.Entry<File, InternalFileState> entry)
            {
                return entry.getValue().hasLock() ? null : entry.getKey();
            }
        });

        // When every file is locked no lock manager is created and the method returns quietly.
        if (nonLockedFiles.isEmpty())
        {
            return;
        }

        // The lock manager is created only on this failure path and is disposed in the finally
        // block, even when update, the lookup or the final throw exits early.
        final SVNKitLockManager lockManager = SVNKitLockManager.newInstance(fConnectingSVNKitAdapter, fApplicationInteractor);
        try
        {
            lockManager.update();
            // Repository locks are keyed by their local file so that each unlocked file can be
            // looked up directly in the loop below.
            final Map<File, SVNLock> fileSVNLockMap = ListTransformer.asMap(lockManager.getRepositoryLocks(), new Transformer<SVNLock, File, ConfigurationManagementException>()
            {
                public File transform(final SVNLock entry) throws ConfigurationManagementException
                {
                    return lockManager.asFile(entry);
                }
            });

            final StringBuilder builder = new StringBuilder();
            // Each unlocked file adds its own line: the bare absolute path if the repository holds
            // no lock on it, otherwise the locks.info.lockedBy text formatted with the path and
            // the lock's owner.
            for (final File nonLockedFile : nonLockedFiles)
            {
                final SVNLock lock = fileSVNLockMap.get(nonLockedFile);

                final String path = nonLockedFile.getAbsolutePath();
                builder.append("\n");
                builder.append(lock == null ? path : SVNResources.getString("locks.info.lockedBy", path, lock.getOwner()));
            }
            // Reaching this point always throws, because at least one file was found unlocked; the
            // joined lines go into the message.
            throw new SVNKitException("files.checkout.exception", builder.toString());
        }
        finally
        {
            lockManager.dispose();
        }
    }
}

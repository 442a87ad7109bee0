/*
 * Applies add, remove and checkout requests through a configuration management adapter, acting
 * only on files whose current local status suits each request. Each request builds a
 * StatusDependentCMAction, whose run() asks the adapter for the files' states, keeps the files its
 * accept() test passes and hands them to its action(). Add first reverts files marked deleted, and
 * remove first reverts files marked added; each revert pass runs before its main pass, which then
 * queries the states again. Add also takes in every folder between each file and the sandbox root.
 * The current revision is read from the file state when the adapter supports it, and otherwise
 * from the adapter's revision list.
 */
package com.mathworks.cmlink.util.behaviour;

import com.mathworks.cmlink.api.AdapterSupportedFeature;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalFileState;
import com.mathworks.cmlink.util.resources.CMUtilResources;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.file.FileUtil;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

public class BasicCMActionManager
    implements CMActionManager
{
    private final InternalCMAdapter fCMAdapter;

    public BasicCMActionManager(final InternalCMAdapter cmAdaper)
    {
        fCMAdapter = cmAdaper;
    }

    /**
     * The expanded set already holds each path once, and is copied again before the private add.
     */
    public void add(final Collection<File> filesToAdd, final File sandboxRoot)
        throws ConfigurationManagementException
    {
        final Collection<File> fullSetOfFilesToAdd = addParentFilesToCollection(filesToAdd, sandboxRoot);
        add(new HashSet<File>(fullSetOfFilesToAdd));
    }

    /**
     * Walks up from each file's parent until it meets sandboxRoot. For example, with root /s and
     * file /s/a/b/f.m, it collects /s/a/b and /s/a, stops at /s, and then adds f.m itself.
     * File.equals compares path text, so the files and the root must be given in the same form. If
     * the walk reaches the top of the path without meeting the root, the operation fails.
     */
    private static Collection<File> addParentFilesToCollection(final Collection<File> filesToAdd, final File sandboxRoot)
        throws ConfigurationManagementException
    {
        final Collection<File> toAdd = new HashSet<File>();
        for (File fileToAdd : filesToAdd) {
            File parentFile = fileToAdd.getParentFile();
            while (!parentFile.equals(sandboxRoot)) {
                toAdd.add(parentFile);
                parentFile = parentFile.getParentFile();
                if (parentFile == null) {
                    throw new ConfigurationManagementException(CMUtilResources.getString("file.exception.notChildOfSandboxDirectory",
                                                                        fileToAdd,
                                                                        sandboxRoot));
                }
            }
        }
        // The requested files join last; the set absorbs a requested file that is also another
        // file's ancestor.
        toAdd.addAll(filesToAdd);
        return toAdd;
    }

    private void add(final Collection<File> filesToAdd) throws ConfigurationManagementException
    {
        addRevertingIfRequired(filesToAdd);
    }

    private void addRevertingIfRequired(final Collection<File> filesToAdd)
        throws ConfigurationManagementException
    {
        // Deleted files are reverted before the add pass reads the states again.
        revertFilesForAdd(new HashSet<File>(filesToAdd));
        // Only files the adapter reports as not under CM are added; any others in the request are
        // skipped.
        new StatusDependentCMAction(filesToAdd) {
            boolean accept(final LocalStatus status)
            {
                return status == LocalStatus.NOT_UNDER_CM;
            }

            void action(final Collection<File> files) throws ConfigurationManagementException
            {
                fCMAdapter.add(files);
            }
        }.run();
    }

    private void revertFilesForAdd(final Collection<File> filesToAdd)
        throws ConfigurationManagementException
    {
        new StatusDependentCMAction(filesToAdd) {
            boolean accept(final LocalStatus status)
            {
                return status == LocalStatus.DELETED;
            }

            @Override
            void action(final Collection<File> files) throws ConfigurationManagementException
            {
                fCMAdapter.uncheckout(files, new InternalCMAdapter.Attribute()
                {
                });
            }
        }.run();
    }

    /**
     * Files still marked added are reverted first. The remaining files are removed only when their
     * status shows they are tracked, so unknown, ignored, deleted, external and untracked files
     * are left alone.
     */
    public void remove(final Collection<File> filesToRemove) throws ConfigurationManagementException
    {
        revertFilesForRemove(filesToRemove);
        new StatusDependentCMAction(filesToRemove) {
            boolean accept(final LocalStatus status)
            {
                return status != LocalStatus.NOT_UNDER_CM
                    && status != LocalStatus.UNKNOWN
                    && status != LocalStatus.IGNORED
                    && status != LocalStatus.DELETED
                    && status != LocalStatus.EXTERNAL;
            }

            void action(final Collection<File> files) throws ConfigurationManagementException
            {
                fCMAdapter.remove(files);
            }
        }.run();
    }

    private void revertFilesForRemove(final Collection<File> filesToRemove)
        throws ConfigurationManagementException
    {
        new StatusDependentCMAction(filesToRemove) {
            boolean accept(final LocalStatus status)
            {
                return status == LocalStatus.ADDED;
            }

            @Override
            void action(final Collection<File> files) throws ConfigurationManagementException
            {
                fCMAdapter.uncheckout(files);
            }
        }.run();
    }

    /**
     * Only unmodified files are checked out; files in any other state are skipped without an
     * error.
     */
    public void checkout(final Collection<File> filesToCheckout) throws ConfigurationManagementException
    {
        new StatusDependentCMAction(filesToCheckout)
        {
            @Override
            boolean accept(final LocalStatus status)
            {
                return status == LocalStatus.UNMODIFIED;
            }

            @Override
            void action(final Collection<File> files) throws ConfigurationManagementException
            {
                fCMAdapter.checkout(files);
            }
        }.run();
    }

    /**
     * Base for the status-filtered operations: a subclass supplies accept() to choose statuses and
     * action() to apply to the chosen files.
     */
    private abstract class StatusDependentCMAction
    {
        /**
         * Stores absolute path strings in a set, so different File objects for the same absolute
         * path collapse to one entry.
         */
        private final Collection<String> fFiles = new HashSet<String>();

        StatusDependentCMAction(final Collection<File> files)
        {
            fFiles.addAll(ListTransformer.transform(files, new SafeTransformer<File, String>()
            {
                @Override
                public String transform(final File file)
                {
                    return file.getAbsolutePath();
                }
            }));
        }

        void run() throws ConfigurationManagementException
        {
            // An empty request returns without querying the adapter.
            if (fFiles.isEmpty()) {
                return;
            }

            final Collection<File> acceptable = filterFilesByStatus();
            // action() is never called with an empty collection.
            if (!acceptable.isEmpty()) {
                action(acceptable);
            }
        }

        private Collection<File> filterFilesByStatus() throws ConfigurationManagementException
        {
            // The files are rebuilt with createCaseInsensitiveFile before the query. Only keys in
            // the returned map are considered, so a file the adapter leaves out of the map is
            // dropped.
            final Map<File, InternalFileState> stateMap = fCMAdapter.getFileState(ListTransformer.transform(fFiles, new SafeTransformer<String, File>()
            {
                @Override
                public File transform(final String fileName)
                {
                    return FileUtil.createCaseInsensitiveFile(new File(fileName));
                }
            }));
            final Collection<File> acceptableFiles = new HashSet<File>();

            for (File file : stateMap.keySet()) {
                final LocalStatus localStatus = stateMap.get(file).getLocalStatus();
                if (accept(localStatus)) {
                    acceptableFiles.add(file);
                }
            }
            // The accepted files are rebuilt as plain File objects from their absolute paths
            // before they reach action().
            return ListTransformer.transform(acceptableFiles, new SafeTransformer<File, File>()
            {
                @Override
                public File transform(final File file)
                {
                    return new File(file.getAbsolutePath());
                }
            });
        }

        abstract boolean accept(LocalStatus status);
        abstract void action(Collection<File> files) throws ConfigurationManagementException;
    }

    /**
     * When the adapter cannot report the latest revision, this takes the first element of
     * listRevisions, so it needs that list to be non-empty and in the expected order.
     */
    public Revision getCurrentRevision(final File file) throws ConfigurationManagementException
    {
        if (fCMAdapter.isFeatureSupported(AdapterSupportedFeature.LATEST_REVISION)) {
            return fCMAdapter.getFileState(Collections.singleton(file)).get(file).getRevision();
        }
        return fCMAdapter.listRevisions(file).iterator().next();
    }
}

/*
 * Implements add, remove and checkout as status-filtered calls to an InternalCMAdapter. Each
 * operation builds a StatusDependentCMAction, which queries the adapter for the current state of
 * the files, keeps those whose local status passes accept, and calls action only if any remain.
 * Add first gathers every directory between each file and sandboxDir and adds them level by level,
 * parents before children, reverting DELETED entries first; remove first reverts ADDED entries.
 */
package com.mathworks.cmlink.util.behaviour;

import com.mathworks.cmlink.api.AdapterSupportedFeature;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.FileState;
import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.util.adapter.internal.api.InternalCMAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BasicCMActionManager implements CMActionManager {
    private final InternalCMAdapter fCMAdapter;

    public BasicCMActionManager(InternalCMAdapter cmAdapter) {
        fCMAdapter = cmAdapter;
    }

    @Override
    public void add(Collection<File> files, File sandboxDir) throws ConfigurationManagementException {
        Collection<File> allFiles = addParentFilesToCollection(files, sandboxDir);

        // Copies into a fresh set because the private add empties the collection it is given, one
        // level per call.
        add(new HashSet<File>(allFiles));
    }

    /**
     * For sandbox /s and file /s/a/b.txt the loop adds /s/a, then stops at /s, giving {/s/a,
     * /s/a/b.txt}; sandboxDir itself is never included.
     */
    private static Collection<File> addParentFilesToCollection(Collection<File> files, File sandboxDir) throws ConfigurationManagementException {
        Collection<File> allFiles = new HashSet<File>();
        for (File file : files) {
            File parentFile = file.getParentFile();

            // File.equals compares path strings, so the files and sandboxDir must use the same
            // path form, for example both absolute, to match.
            while (!parentFile.equals(sandboxDir)) {
                allFiles.add(parentFile);
                parentFile = parentFile.getParentFile();

                // Reaching the file system root without meeting sandboxDir means the file lies
                // outside the sandbox, and the whole add fails before any adapter call.
                if (parentFile == null) {
                    throw new ConfigurationManagementException(String.format("Can't add file\n%s\n" +
                            "which is not a child of the specified sandbox directory\n%s", file, sandboxDir));
                }
            }
        }
        allFiles.addAll(files);
        return allFiles;
    }

    /**
     * Each pass adds the topmost level of what is left, so parents always precede children;
     * recursion ends because every non-empty pass removes at least one file.
     */
    private void add(Collection<File> addHierarchy) throws ConfigurationManagementException {
        AddRevertingIfRequired(removeParents(addHierarchy));

        // Add the remaining, deeper levels of the hierarchy
        if (!addHierarchy.isEmpty()) {
            add(addHierarchy);
        }
    }

    private void AddRevertingIfRequired(Collection<File> addHierarchy) throws ConfigurationManagementException {
        // Reverts DELETED entries first; the add pass then queries statuses afresh, and it accepts
        // only NOT_UNDER_CM or UNKNOWN, so a still-DELETED file would be skipped.
        revertFilesForAdd(new HashSet<File>(addHierarchy));

        new StatusDependentCMAction(addHierarchy) {

            @Override
            boolean accept(LocalStatus status) {
                return status == LocalStatus.NOT_UNDER_CM || status == LocalStatus.UNKNOWN;
            }

            @Override
            void action(Collection<File> filteredFiles) throws ConfigurationManagementException {
                fCMAdapter.add(filteredFiles);
            }
        }.run();

    }

    private void revertFilesForAdd(Collection<File> revertFiles) throws ConfigurationManagementException {
        new StatusDependentCMAction(revertFiles) {
            @Override
            boolean accept(LocalStatus status) {
                return status == LocalStatus.DELETED;
            }

            @Override
            void action(Collection<File> filteredFiles) throws ConfigurationManagementException {
                fCMAdapter.uncheckout(filteredFiles);
            }
        }.run();
    }

    /**
     * Returns the files whose parent is not in the set and removes them from the argument: {/s/a,
     * /s/a/b, /s/a/b/f} yields [/s/a] and leaves {/s/a/b, /s/a/b/f}.
     */
    private static Collection<File> removeParents(Collection<File> addHierarchy) {
        Collection<File> leafs = new ArrayList<File>();
        for (File file : addHierarchy) {
            if (!addHierarchy.contains(file.getParentFile())) {
                leafs.add(file);
            }
        }
        addHierarchy.removeAll(leafs);
        return leafs;
    }

    @Override
    public void remove(Collection<File> files) throws ConfigurationManagementException {
        // Reverting ADDED entries comes first; the removal pass queries statuses again, so it sees
        // the state after the revert.
        revertFilesForRemove(files);

        new StatusDependentCMAction(files) {

            @Override
            boolean accept(LocalStatus status) {
                // Untracked, unknown, ignored and already deleted files are dropped without error;
                // every other status is passed to the adapter's remove.
                return status != LocalStatus.NOT_UNDER_CM && status != LocalStatus.UNKNOWN
                        && status != LocalStatus.IGNORED && status != LocalStatus.DELETED;
            }

            @Override
            void action(Collection<File> filteredFiles) throws ConfigurationManagementException {
                fCMAdapter.remove(filteredFiles);
            }
        }.run();

    }

    private void revertFilesForRemove(Collection<File> revertFiles) throws ConfigurationManagementException {
        new StatusDependentCMAction(revertFiles) {
            @Override
            boolean accept(LocalStatus status) {
                return status == LocalStatus.ADDED;
            }

            @Override
            void action(Collection<File> filteredFiles) throws ConfigurationManagementException {
                fCMAdapter.uncheckout(filteredFiles);
            }
        }.run();
    }

    @Override
    public void checkout(Collection<File> files) throws ConfigurationManagementException {
        // Only UNMODIFIED files are checked out; anything already modified, added or untracked is
        // left alone without error.
        new StatusDependentCMAction(files) {

            @Override
            boolean accept(LocalStatus status) {
                return status == LocalStatus.UNMODIFIED;
            }

            @Override
            void action(Collection<File> filteredFiles) throws ConfigurationManagementException {
                fCMAdapter.checkout(filteredFiles);
            }
        }.run();
    }

    /**
     * Template for the operations above: subclasses supply accept to pick statuses and action to
     * act on the chosen files; the input is copied into a set, so duplicates collapse.
     */
    private abstract class StatusDependentCMAction {
        private final Collection<File> fFiles = new HashSet<File>();

        StatusDependentCMAction(Collection<File> files) {
            fFiles.addAll(files);
        }

        void run() throws ConfigurationManagementException {
            // An empty input makes no adapter call at all, not even the status query.
            if (fFiles.isEmpty()) {
                return;
            }

            Collection<File> filteredFiles = filterFilesByStatus();
            if (!filteredFiles.isEmpty()) {
                action(filteredFiles);
            }
        }

        private Collection<File> filterFilesByStatus() throws ConfigurationManagementException {
            // Iterates over the keys the adapter returns, so a file missing from the returned map
            // is skipped rather than failing.
            Map<File, FileState> statuses = fCMAdapter.getFileState(fFiles);
            Collection<File> filesToCheckOut = new HashSet<File>();
            for (File f : (Set<File>) statuses.keySet()) {
                if (accept(statuses.get(f).getLocalStatus())) {
                    filesToCheckOut.add(f);
                }
            }
            return filesToCheckOut;
        }

        abstract boolean accept(LocalStatus status);

        abstract void action(Collection<File> filteredFiles) throws ConfigurationManagementException;
    }

    @Override
    public Revision getCurrentRevision(File fileSystemObject) throws ConfigurationManagementException {
        if (fCMAdapter.isFeatureSupported(AdapterSupportedFeature.LATEST_REVISION)) {
            // With LATEST_REVISION support the revision comes from a single-file state query.
            return fCMAdapter.getFileState(Collections.singleton(fileSystemObject)).get(fileSystemObject).getRevision();
        } else {
            // Otherwise the first revision listRevisions yields is used; an empty list makes next
            // throw NoSuchElementException.
            return fCMAdapter.listRevisions(fileSystemObject).iterator().next();
        }
    }
}

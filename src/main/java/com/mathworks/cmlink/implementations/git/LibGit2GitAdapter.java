/*
 * Decorates a GitAdapter so that commit, add, remove, conflict resolution and move run through
 * native libgit2 calls. Each public method converts files to canonical paths, passes the canonical
 * sandbox root, and wraps any failure as a GitException. Both commit forms fire head-change and
 * status events even when they fail. Resolving a conflict fires a status event only on success.
 * Moves of files not stored in the repository go to the wrapped adapter, and a stored folder
 * containing a submodule is refused before any native move.
 */
package com.mathworks.cmlink.implementations.git;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.StatusBroadcaster;
import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.cmlink.implementations.git.head.HeadCommitInformationProvider;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.cmlink.implementations.git.submodule.BasicSubmoduleManager;
import com.mathworks.cmlink.implementations.git.submodule.Submodule;
import com.mathworks.cmlink.util.events.CMAdapterDecorator;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.Transformer;
import com.mathworks.toolbox.shared.computils.file.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.eclipse.jgit.api.Git;

public class LibGit2GitAdapter extends CMAdapterDecorator {

    static {
        // Loaded on first use of this class so the native methods below can be bound.
        System.loadLibrary("cmlink_jni_git");
    }

    private final StatusBroadcaster fStatusBroadcaster;
    private final HeadCommitInformationProvider fHeadChangeBroadcaster;
    private final Git fGit;
    private final GitPathInfo fGitPathInfo;
    private final GitAdapter fGitAdapter;

    public LibGit2GitAdapter(GitAdapter gitAdapter) {
        super(gitAdapter);
        // Broadcasters and the Git handle come from the wrapped adapter's action set, so events go
        // through the same broadcasters it uses.
        fStatusBroadcaster = gitAdapter.getGitActionSet().getStatusBroadcaster();
        fHeadChangeBroadcaster = gitAdapter.getGitActionSet().getHeadChangeBroadcaster();
        fGit = gitAdapter.getGitActionSet().getGit();
        // Supplies the sandbox root passed as the first argument to each native call.
        fGitPathInfo = new GitPathInfo(fGit);
        fGitAdapter = gitAdapter;
    }

    private native void libgit2CommitFiles(String sandboxRoot, String[] filesToCommit, String message);

    public void checkin(Collection<File> filesToCommit, String commitMessage) throws ConfigurationManagementException {
        try {
            // A canonical-path IOException stops the conversion and is wrapped below before any
            // native commit runs.
            final Collection<String> filesToCommitAsString = ListTransformer.transform(filesToCommit, new Transformer<File, String, IOException>() {
                public String transform(File file) throws IOException {
                    return file.getCanonicalPath();
                }
            });
            libgit2CommitFiles(fGitPathInfo.getSandboxRoot().getCanonicalPath(), filesToCommitAsString.toArray(new String[filesToCommitAsString.size()]), commitMessage);
        } catch (Exception e) {
            throw new GitException(e);
        } finally {
            // In finally so listeners refresh after a failed commit too; head change is fired
            // before the status change.
            fHeadChangeBroadcaster.fireHeadChangeEvent();
            fStatusBroadcaster.statusChanged();
        }
    }

    // Commit a folder.
    private native void libgit2CommitFolder(String sandboxRoot, String folder, String comment);

    public void checkin(File folderToCommit, String commitMessage) throws ConfigurationManagementException {
        try {
            // Failures, including canonical-path errors, are wrapped as GitException, and both
            // events still fire afterwards.
            libgit2CommitFolder(fGitPathInfo.getSandboxRoot().getCanonicalPath(), folderToCommit.getCanonicalPath(), commitMessage);
        } catch (Exception e) {
            throw new GitException(e);
        } finally {
            fHeadChangeBroadcaster.fireHeadChangeEvent();
            fStatusBroadcaster.statusChanged();
        }
    }

    private native void libgit2AddFiles(String sandboxRoot, String[] filesToAdd);

    // Add files to a sandbox; directories are skipped.
    public void add(Collection<File> filesToAdd) throws ConfigurationManagementException {
        try {
            // Directories are dropped first; if nothing remains, the method returns without
            // calling native code or broadcasting.
            final Collection<File> filesToAddFiltered = filterOutDirectories(filesToAdd);
            if (filesToAddFiltered.isEmpty()) {
                return;
            }
            final Collection<String> filesToAddAsString = ListTransformer.transform(filesToAddFiltered, new Transformer<File, String, IOException>() {
                public String transform(File file) throws IOException    {
                    return file.getCanonicalPath();
                }
            });
            libgit2AddFiles(fGitPathInfo.getSandboxRoot().getCanonicalPath(), filesToAddAsString.toArray(new String[filesToAddAsString.size()]));
        }  catch (Exception e) {
            throw new GitException(e);
        }
    }

    private native void libgit2RemoveFiles(String sandboxRoot, String[] filesToRemove);

    // Remove files from the sandbox.
    public void remove(Collection<File> filesToRemove) throws ConfigurationManagementException {
        try {
            // Unlike add, directories are not filtered out here, and no events are fired.
            final Collection<String> filesToRemoveAsString = ListTransformer.transform(filesToRemove, new Transformer<File, String, IOException>() {
                public String transform(File file) throws IOException {
                    return file.getCanonicalPath();
                }
            });
            libgit2RemoveFiles(fGitPathInfo.getSandboxRoot().getCanonicalPath(), filesToRemoveAsString.toArray(new String[filesToRemoveAsString.size()]));
        } catch (Exception e) {
            throw new GitException(e);
        }
    }

    private native void libgit2ResolveConflict(String sandboxRoot, String fileToResolve);

    // Resolve a conflict.
    public void resolveConflict(File fileToResolve) throws ConfigurationManagementException {
        try {
            libgit2ResolveConflict(fGitPathInfo.getSandboxRoot().getCanonicalPath(), fileToResolve.getCanonicalPath());
            // Status is broadcast only after the native call returns normally.
            fStatusBroadcaster.statusChanged();
        } catch (Exception e) {
            throw new GitException(e);
        }
    }

    /**
     * Compares paths relative to the work tree and throws when any submodule path starts with the
     * folder's relative path, e.g. folder "lib" rejects submodule "lib/ext".
     */
    private void assertFolderToMoveSubmoduleFree(File folderToMove) throws ConfigurationManagementException, IOException {
        final String folderToMoveRelativePath =
                FileUtil.getRelativePath(fGit.getRepository().getWorkTree(), folderToMove);
        final Collection<Submodule> submodules = new BasicSubmoduleManager(fGit).listSubModules();
        for (final Submodule submodule : submodules) {
            final String submoduleRelativePath = submodule.getPath();
            if (submoduleRelativePath.startsWith(folderToMoveRelativePath)) {
                throw new GitException(GitResources.getString("exception.move.submodulePresent",
                        submoduleRelativePath));
            }
        }
    }

    private native void libgit2MoveFile(String sandboxRoot, String fileToMove, String destinationFolder);

    // Move a file or folder.
    public void moveFile(File fileToMove, File destinationFolder) throws ConfigurationManagementException {
        // Files not stored in the repository are moved by the wrapped adapter.
        if ( fGitAdapter.isStored(Collections.singleton(fileToMove)).containsValue(false) ) {
            // Reached when the isStored result for this single file holds false.
            fGitAdapter.moveFile(fileToMove, destinationFolder);
            return;
        }
        try {
            // The submodule check runs before the native move; its IOException is wrapped as
            // GitException below.
            assertFolderToMoveSubmoduleFree(fileToMove);
            libgit2MoveFile(fGitPathInfo.getSandboxRoot().getCanonicalPath(),
                    fileToMove.getCanonicalPath(), destinationFolder.getCanonicalPath());
        }  catch (Exception e) {
            throw new GitException(e);
        }
    }

    private static Collection<File> filterOutDirectories(Collection<File> filesToCommit) {
        final Collection<File> result = new ArrayList<File>();
        for (final File file : filesToCommit) {
            // Checked against the file system at call time; a path that does not exist is not a
            // directory and is kept.
            if (!file.isDirectory()) {
                result.add(file);
            }
        }
        return result;
    }
}

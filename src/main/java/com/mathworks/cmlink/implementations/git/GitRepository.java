/*
 * Provides Git repository-level operations: cloning a remote into a sandbox folder, initializing a
 * new repository in a folder, browsing for a repository path and reporting supported features. A
 * feature flag chooses the clone path. One path is a native libgit2 call that receives the
 * application interactor and a credentials provider. The other is a JGit clone followed by
 * submodule init and update. A JGit clone failure goes through a handler: when the cause is a
 * missing object, it inspects the partly cloned sandbox for uninitialized submodules and reports
 * them as non-fatal. The native methods depend on the JNI library loaded in the static
 * initializer.
 */
package com.mathworks.cmlink.implementations.git;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.RepositorySupportedFeature;
import com.mathworks.cmlink.implementations.git.authentication.GitCredentialsProvider;
import com.mathworks.cmlink.implementations.git.customizations.GitActionSet;
import com.mathworks.cmlink.implementations.git.customizations.SubmoduleAction;
import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.cmlink.implementations.git.feature.RemoteOperationsUseLibGit2;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.cmlink.implementations.git.submodule.BasicSubmoduleManager;
import com.mathworks.cmlink.implementations.git.submodule.Submodule;
import com.mathworks.cmlink.implementations.git.submodule.SubmoduleManager;
import com.mathworks.cmlink.implementations.git.ui.repository.GitRepositoryPathSelector;
import com.mathworks.cmlink.util.exceptions.NonFatalConfigurationManagementException;
import com.mathworks.cmlink.util.internalapi.InternalCMRepository;
import com.mathworks.cmlink.util.internalapi.InternalRepositorySupportedFeature;
import com.mathworks.cmlink.util.internalapi.SandboxMapping;
import com.mathworks.cmlink.util.ui.path.RepositoryPathRetriever;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.concurrent.Callable;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.SubmoduleInitCommand;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.submodule.SubmoduleStatusType;

public class GitRepository extends GitInteractor implements InternalCMRepository {

    static {
        // The native methods declared below resolve against this library, so it is loaded when the
        // class is first initialized; if it cannot be found, class initialization fails.
        System.loadLibrary("cmlink_jni_git");
    }

    public GitRepository(ApplicationInteractor applicationInteractor) {
        super(applicationInteractor);
    }

    /**
     * Uses the runtime class name, so a subclass reports its own name as the identifier.
     */
    public String getID() {
        return this.getClass().getName();
    }

    public boolean isPrimary() {
        return true;
    }

    public void retrieveSandboxFromRepository(String repositoryPath, File sandboxPath) throws ConfigurationManagementException {
        // Clears any cancellation left from an earlier operation so a stale cancel does not abort
        // this clone.
        getProgressMonitor().checkAndResetCancelledState();
        // The flag is read anew on each call; on the libgit2 path no submodule update step follows
        // here.
        if (new RemoteOperationsUseLibGit2().getValue()) {
            libgit2clone(repositoryPath, sandboxPath);
        } else {
            try {
                JGitclone(repositoryPath, sandboxPath);
            } catch (Exception e) {
                // handleCloneException throws on every path, so updateSubmodules is reached only
                // after a successful JGit clone.
                handleCloneException(e, sandboxPath);
            }
            // Submodule failures surface as NonFatalConfigurationManagementException after the
            // main clone has already completed.
            updateSubmodules(sandboxPath);
        }
    }

    private native void libgit2NativeClone(String repositoryPath, String sandboxPath, Object fInteractor, Object fCredentialsProvider);

    private void libgit2clone(String repositoryPath, File sandboxPath) throws ConfigurationManagementException {
        try {
            GitCredentialsProvider credentialsProvider = new GitCredentialsProvider(fApplicationInteractor);
            // The canonical path resolves relative segments and links before it is handed to
            // native code; the IOException that getCanonicalPath can raise is wrapped as a
            // ConfigurationManagementException.
            libgit2NativeClone(repositoryPath, sandboxPath.getCanonicalPath(), fApplicationInteractor, credentialsProvider);
        } catch (IOException e) {
            throw new ConfigurationManagementException(e);
        }
    }

    private void JGitclone(String repositoryPath, File sandboxPath) throws ConfigurationManagementException, GitAPIException {
        // Clones every branch and reports progress through the same monitor whose cancelled state
        // was reset above.
        final Git git = Git.cloneRepository()
                .setDirectory(sandboxPath)
                .setURI(repositoryPath)
                .setProgressMonitor(getProgressMonitor())
                .setCloneAllBranches(true)
                .call();
        ensureClonedRepositoryCanPull(git);
        // Closes the repository handle opened by the clone once the config has been saved.
        git.getRepository().close();
    }

    private void updateSubmodules(File sandboxPath) throws ConfigurationManagementException {
        // The adapter opened on the new sandbox is disconnected in the finally block whether or
        // not the update succeeds.
        final GitAdapter gitAdapter = new GitAdapter(sandboxPath, fApplicationInteractor);
        try {
            final GitActionSet gitActionSet = gitAdapter.getGitActionSet();
            //Use JGit code to init submodules.
            final Repository repository = gitActionSet.getGit().getRepository();
            // Init copies submodule URLs from .gitmodules into the repository config, which the
            // per-submodule update below relies on.
            new SubmoduleInitCommand(repository).call();
            final SubmoduleAction submoduleAction = new SubmoduleAction(gitActionSet);
            final SubmoduleManager submoduleManager = submoduleAction.getSubmoduleManager();
            final Collection<Submodule> submodules = submoduleManager.listSubModules();
            for (Submodule submodule : submodules) {
                submoduleManager.update(submodule, gitActionSet.getApplicationInteractor());
            }
        } catch (Exception e) {
            // Any failure here, including from init, is downgraded to non-fatal because the main
            // clone already succeeded.
            throw new NonFatalConfigurationManagementException(e);
        } finally {
            gitAdapter.disconnect();
        }
    }

    private void handleCloneException(Exception cloneException, File sandboxPath) throws ConfigurationManagementException {
        // Wraps the original exception once so every rethrow below reports the same clone failure.
        final GitException toReport = new GitException(cloneException);
        // Only a MissingObjectException as the direct cause leads to submodule inspection; any
        // other cause is rethrown at once.
        if (hasMissingObjects(cloneException)) {
            // If the partly cloned sandbox cannot be opened, the IOException is dropped and the
            // original clone failure is reported.
            try (Git sandboxGit = Git.open(sandboxPath)){
                final Collection<Submodule> uninitializedSubmodules = new ArrayList<>();
                try {
                    final Collection<Submodule> submodules = new BasicSubmoduleManager(sandboxGit).listSubModules();
                    submodules.forEach(submodule -> {
                        if (submodule.getStatus().getType() == SubmoduleStatusType.UNINITIALIZED) {
                            uninitializedSubmodules.add(submodule);
                        }
                    });
                } catch (ConfigurationManagementException ignore) {
                    //Throw original GitException
                    throw toReport;
                }
                // For example, two submodules still uninitialized produce one message listing both
                // as path: URI lines.
                if (!uninitializedSubmodules.isEmpty()) {
                    throw badSubmoduleException(uninitializedSubmodules, cloneException);
                }
            } catch (IOException exception) {
                throw toReport;
            }
            // Missing objects with no uninitialized submodule are still reported, but as
            // non-fatal.
            throw new NonFatalConfigurationManagementException(toReport);
        }
        throw toReport;
    }

    /**
     * Builds rather than throws the exception; each submodule adds one "path: uri" line to the
     * localized message, which also carries the clone exception's message, and the clone exception
     * is kept as the cause.
     */
    private ConfigurationManagementException badSubmoduleException(Collection<Submodule> submodules, Exception cloneException)  {
        final StringBuilder detailStr = new StringBuilder();
        submodules.forEach(submodule ->
                detailStr.append(submodule.getPath()).append(": ").append(submodule.getUri()).append("\n"));
        return new NonFatalConfigurationManagementException(GitResources.getString("submodule.clone.missingobject",
                detailStr.toString(), cloneException.getMessage()), cloneException);
    }

    private boolean hasMissingObjects(Exception e) {
        // Checks only the immediate cause, not deeper links in the cause chain.
        return e.getCause() instanceof MissingObjectException;
    }

    public void convertFolderToSandbox(File folder) throws ConfigurationManagementException {
        // Initializes a non-bare repository in the given folder.
        createRepository(folder, false);
    }

    /**
     * Fills in only missing entries, so an existing branch.master remote or merge setting is kept;
     * a clone lacking both gains remote = origin and merge = refs/heads/master. The config is
     * saved even when nothing changed, and a save failure becomes a GitException.
     */
    public static void ensureClonedRepositoryCanPull(Git git) throws ConfigurationManagementException {
        final StoredConfig config = git.getRepository().getConfig();
        final String branch = "branch";
        final String master = "master";
        final String merge = "merge";
        final String remote = "remote";
        if (null == config.getString(branch, master, remote)) {
            config.setString(branch, master, remote, "origin");
        }
        if (null == config.getString(branch, master, merge)) {
            config.setString(branch, master, merge, "refs/heads/" + master);
        }
        try {
            config.save();
        } catch (IOException e) {
            throw new GitException(e);
        }
    }

    private native static void libgit2NativeInit(String sandboxPath, boolean isBareRepo);

    public static void createRepository(File sandboxPath, boolean isBareRepo) throws ConfigurationManagementException {
        // Throws when the path is an existing regular file, or when it is absent and mkdirs fails;
        // an existing directory skips creation.
        if (!sandboxPath.isDirectory() && (sandboxPath.isFile() || !sandboxPath.mkdirs())) {
            throw new GitException(GitResources.getString("exception.unableToCreateDir", sandboxPath.getAbsolutePath()));
        }
        try {
            libgit2NativeInit(sandboxPath.getCanonicalPath(), isBareRepo);
        } catch (Exception e) {
            // Any failure from the native init, including a canonical-path IOException, is wrapped
            // as a GitException.
            throw new GitException(e);
        }
    }

    public String browseForRepositoryPath(final String currentlySelectedPath, final Window parentFrame) throws ConfigurationManagementException {
        // The selector is built inside a Callable handed to RepositoryPathRetriever;
        // GitRepository.this gives the selector this repository instance.
        return new RepositoryPathRetriever(new Callable<String>() {
            public String call() throws ConfigurationManagementException {
                return new GitRepositoryPathSelector(currentlySelectedPath, parentFrame, GitRepository.this).getPath();
            }
        }).getPath();
    }

    public boolean isFeatureSupported(RepositorySupportedFeature feature) {
        // Only these two features report true; the set is rebuilt on each call.
        final EnumSet<RepositorySupportedFeature> supportedFeatures = EnumSet.of(
                RepositorySupportedFeature.REPOSITORY_BROWSER,
                RepositorySupportedFeature.CONVERT_FOLDER_TO_SANDBOX);
        return supportedFeatures.contains(feature);
    }

    public boolean isInternalFeatureSupported(InternalRepositorySupportedFeature feature) {
        return false;
    }

    public SandboxMapping browseForSandboxMapping(String sandboxPath, File sandboxRoot, Window parentFrame) throws ConfigurationManagementException {
        // Always returns null.
        return null;
    }
}

/*
 * Manages the submodules of one JGit repository: it adds, removes, lists, updates, fetches and
 * pushes them, and runs each long operation as a task on its own progress controller. Add and
 * update go through either native libgit2 calls or JGit commands, chosen on each call by the
 * RemoteOperationsUseLibGit2 value. Submodule values are built from JGit's submodule status plus
 * the URL read from .gitmodules. Operations on one submodule open its repository through
 * generateGit, and the returned Git also closes that repository. Updating recurses into nested
 * submodules by building a new manager on each submodule's Git.
 */
package com.mathworks.cmlink.implementations.git.submodule;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.git.authentication.GitCredentialsProvider;
import com.mathworks.cmlink.implementations.git.customizations.FetchAction;
import com.mathworks.cmlink.implementations.git.customizations.PushAction;
import com.mathworks.cmlink.implementations.git.event.AtomicBooleanCancellable;
import com.mathworks.cmlink.implementations.git.event.TaskAdaptingProgressMonitor;
import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.cmlink.implementations.git.feature.RemoteOperationsUseLibGit2;
import com.mathworks.cmlink.implementations.git.remote.RemoteLocator;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.cmlink.util.logging.CmLinkLoggerContainer;
import com.mathworks.toolbox.shared.computils.file.FileDeleter;
import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.shared.computils.progress.BasicProgressController;
import com.mathworks.toolbox.shared.computils.progress.DefinitionBuilder;
import com.mathworks.toolbox.shared.computils.progress.MutableProgressTask;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.api.errors.JGitInternalException;
import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.internal.storage.file.LockFile;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectDatabase;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ProgressMonitor;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.eclipse.jgit.submodule.SubmoduleStatus;
import org.eclipse.jgit.submodule.SubmoduleStatusType;
import org.eclipse.jgit.submodule.SubmoduleWalk;
import org.eclipse.jgit.treewalk.filter.PathFilter;
import org.eclipse.jgit.util.FS;

public class BasicSubmoduleManager implements SubmoduleManager
{
    static
    {
        // Loads the native library behind the two native methods at class initialization; if the
        // library cannot be found, loading this class fails with UnsatisfiedLinkError.
        System.loadLibrary("cmlink_jni_git");
    }

    /**
     * Section name used for submodule entries in both .gitmodules and .git/config.
     */
    private static final String MODULE_SECTION = "submodule";
    private static final String MODULE_CONFIG_FILENAME = ".gitmodules";

    /**
     * Repository whose submodules are managed; its .git directory, work tree and config are read
     * from here, and this class never closes it.
     */
    private final Git fGit;
    /**
     * Every task this manager starts goes through this controller; recursive updates build new
     * managers, so nested tasks go to their own controllers.
     */
    private final ProgressController fProgressController = new BasicProgressController();

    public BasicSubmoduleManager(final Git git)
    {
        fGit = git;
    }

    @Override
    public ProgressController getProgressController()
    {
        return fProgressController;
    }

    @Override
    public void add(
        final String localPath, final String repositoryPath, final ApplicationInteractor interactor) throws ConfigurationManagementException
    {
        // Don't allow a submodule to be added at a path that is already registered.
        for (final Submodule submodule: listSubModules())
        {
            // Exact string match against the raw argument, before the separator and trailing-slash
            // normalization further down.
            if (submodule.getPath().equals(localPath))
            {
                throw new GitException(GitResources.getString("exception.submodule.addExisting", localPath));
            }
        }
        // Deletes any leftover .git/modules/<localPath> repository so the new clone does not land
        // on it; this runs before the task starts and is not undone if the add later fails.
        cleanOutExistingLocalSubmoduleRepository(fGit, localPath);

        // Passed to both the task's cancellable and the JGit progress monitor, so both work from
        // the same cancel flag.
        final AtomicBoolean cancelled = new AtomicBoolean(false);
        final String title = GitResources.getString("ui.submodules.add.task.name", localPath);
        try (final MutableProgressTask task = fProgressController.startTask(
            new DefinitionBuilder(title).setBackground(true).setIndefinite(false).create(), new AtomicBooleanCancellable(cancelled)))
        {
            String submoduleRelativePath = localPath;
            // Git submodule paths use '/' as the separator.
            if (File.separator.equals("\\")) {
              submoduleRelativePath = submoduleRelativePath.replace("\\", "/");
            }
            // Git-style directory paths (for submodules) do not end with '/'
            while (submoduleRelativePath.endsWith("/")) {
              submoduleRelativePath = submoduleRelativePath.substring(0, submoduleRelativePath.length() - 1);
            }
            // When this value is true, the native libgit2 call does the add and asks for
            // credentials through the interactor; otherwise JGit clones the submodule and the
            // private update walks its nested submodules.
            final RemoteOperationsUseLibGit2 isLegacy = new RemoteOperationsUseLibGit2();
            if (isLegacy.getValue()) {
                final GitCredentialsProvider credentialsProvider = new GitCredentialsProvider(interactor);
                // The native side gets the canonical path of the .git directory, not of the work
                // tree.
                final String repositoryLocation = fGit.getRepository().getDirectory().getCanonicalPath();
                libgit2NativeSubmoduleAdd(repositoryLocation, repositoryPath, submoduleRelativePath, interactor, credentialsProvider);
            } else {
                final TaskAdaptingProgressMonitor monitor = new TaskAdaptingProgressMonitor(task, cancelled);
                final Repository subRepo = fGit.submoduleAdd()
                        .setPath(submoduleRelativePath) // relative to this repository root
                        .setURI(repositoryPath)         // insert url into submodule configuration
                        .setProgressMonitor(monitor)
                        .call();
                // Initializes and updates the submodules inside the new clone, recursively,
                // reporting on the same monitor.
                update(subRepo, monitor);
                subRepo.close();
            }
        }
        catch (GitAPIException | JGitInternalException | IOException e)
        {
            // Wraps JGit and IO failures, including a failed canonical path lookup, in the API
            // exception type.
            throw new GitException(e);
        }
    }
    /**
     * Depth-first: initializes and updates every submodule registered in repo, then walks repo's
     * index and repeats this for each nested repository that can be opened, closing each one
     * afterwards; a null repository means that submodule has no local repository, so it is
     * skipped.
     */
    private void update(final Repository repo, final ProgressMonitor monitor)
        throws GitAPIException, IOException
    {
       Git git = new Git(repo);
       git.submoduleInit().call();
       git.submoduleUpdate().setProgressMonitor(monitor).call();
       SubmoduleWalk w = SubmoduleWalk.forIndex(repo);
       while(w.next())
       {
           final Repository nested = w.getRepository();
           if(nested == null)
           {
               continue;
           }
           update(nested, monitor);
           nested.close();
       }
    }
    /**
     * Remove a specified module.
     * 1. Records removal of the submodule directory in the index, keeping the working tree files.
     * 2. Remove the 'submodule.<name>' section from .gitmodules file.
     * 3. Remove the 'submodule.<name>' section from .git/config
     * 4. Do NOT remove the repository under .git/modules
     * @param submoduleName The submodule to remove.
     * @throws com.mathworks.cmlink.api.ConfigurationManagementException
     */
    @Override
    public void remove(final String submoduleName) throws ConfigurationManagementException
    {
        try (final MutableProgressTask task = fProgressController.startTask(
          new DefinitionBuilder(GitResources.getString("ui.submodules.remove.task.name", submoduleName)).setBackground(true).setIndefinite(true).create()))
        {
            // Removes only the index entry, like git rm --cached; files on disk stay.
            fGit.rm().setCached(true).addFilepattern(submoduleName).call();
            final StoredConfig modulesConfig = new FileBasedConfig(getGitModulesFile(), FS.detect());
            modulesConfig.load();
            String name = submoduleName; // callers pass the path: find the section that names it
            // If no section's path matches, the argument itself is used as the section name; if
            // several match, the last one found wins.
            for (final String section : modulesConfig.getSubsections(MODULE_SECTION))
            {
                if (submoduleName.equals(modulesConfig.getString(MODULE_SECTION, section, "path")))
                {
                    name = section;
                }
            }
            // Each removal saves its file at once, so a failure while saving .git/config leaves
            // .gitmodules already changed.
            removeSubModuleFrom(modulesConfig, name);
            removeSubModuleFrom(fGit.getRepository().getConfig(), name);
        }
        catch (GitAPIException | IOException | ConfigInvalidException e)
        {
            throw new GitException(e);
        }
    }

    // Remove a stale ".git/modules/<submodule path>" repository before adding a submodule there.
    private static void cleanOutExistingLocalSubmoduleRepository(final Git git, final String pathToClobber) {
        final File ownerRepositoryDotGitDirectory = git.getRepository().getDirectory();
        final File staleSubmoduleRepository = FileUtil.fullFile(ownerRepositoryDotGitDirectory, new String[]{"modules", pathToClobber});
        try {
          FileDeleter.deleteDirectoryIfItExists(staleSubmoduleRepository);
        } catch (IOException e) {
          // A failed delete is only logged; the add goes on.
          CmLinkLoggerContainer.getLogger().logException(e);
        }
    }

    private static void removeSubModuleFrom(final StoredConfig config, final String submoduleName) throws IOException
    {
        // unsetSection changes the config in memory; save writes it back to its file.
        config.unsetSection(MODULE_SECTION, submoduleName);
        config.save();
    }

    private File getGitModulesFile()
    {
        // .gitmodules sits at the work tree root, not inside the .git directory.
        return new File(fGit.getRepository().getWorkTree(), MODULE_CONFIG_FILENAME);
    }

    @Override
    public Collection<Submodule> listSubModules() throws ConfigurationManagementException
    {
        return listSubModules(fGit);
    }

    // Builds a Submodule for each entry reported by the submodule status of the given Git.
    private static Collection<Submodule> listSubModules(Git git) throws ConfigurationManagementException {
        final Collection<Submodule> submodules = new ArrayList<>();
        try
        {
            // The status map is keyed by submodule path; one Submodule is built per entry, in the
            // map's iteration order.
            final Map<String, SubmoduleStatus> statuses = git.submoduleStatus().call();
            for (final Map.Entry<String, SubmoduleStatus> entry : statuses.entrySet())
            {
               SubmoduleStatus status = entry.getValue();
                // The URL is null when .gitmodules cannot be read for this path.
                final Submodule submodule = new ImmutableSubModuleSubmodule(getUrlFor(status.getPath(), git), status);
                submodules.add(submodule);
            }
        }
        catch (GitAPIException e)
        {
            throw new GitException(e);
        }
        return submodules;
    }

    @Override
    public void update(final Submodule submodule, final ApplicationInteractor interactor) throws ConfigurationManagementException
    {
        update(submodule, true, interactor);
    }

    /**
     * Updates one submodule inside its own cancellable task. When recursive is true, it then does
     * the same for every submodule of that submodule, through a new manager built on the
     * submodule's Git. The recursion follows whichever backend was used.
     */
    private void update(final Submodule submodule, final boolean recursive, final ApplicationInteractor interactor) throws ConfigurationManagementException
    {
        final AtomicBoolean cancelled = new AtomicBoolean(false);
        try (final MutableProgressTask task = fProgressController.startTask(
            new DefinitionBuilder(GitResources.getString("ui.submodules.updating", submodule.getPath())).setBackground(true).setIndefinite(
                false).create(), new AtomicBooleanCancellable(cancelled)))
        {
          final RemoteOperationsUseLibGit2 isLegacy = new RemoteOperationsUseLibGit2();
          if (isLegacy.getValue()) {
              final GitCredentialsProvider credentialsProvider = new GitCredentialsProvider(interactor);
              final String repositoryLocation = fGit.getRepository().getDirectory().getCanonicalPath();
              // The native call gets the canonical .git directory path and the submodule path.
              libgit2NativeSubmoduleUpdate(repositoryLocation, submodule.getPath(), interactor, credentialsProvider);
          } else {
              final ProgressMonitor monitor = new TaskAdaptingProgressMonitor(task, cancelled);
              // An uninitialized submodule is initialized first; if its repository already exists
              // under .git/modules but has no working tree, the working tree's .git file is written.
              if (submodule.getStatus().getType() == SubmoduleStatusType.UNINITIALIZED)
              {
                  // Copies the submodule's URL from .gitmodules into .git/config so the update
                  // below knows where to clone from.
                  fGit.submoduleInit().addPath(submodule.getPath()).call();
                  if (hasRepositorySubmoduleWithNoWorkingTree(submodule)) {
                      writeSubmoduleGitFile(submodule);
                  }

                  // Checks out the newly initialized submodule, so the index check below can open
                  // its repository.
                  fGit.submoduleUpdate().setProgressMonitor(monitor).addPath(submodule.getPath()).call();
              }
              // isIndexAvailable opens the submodule's repository and throws if it has none.
              if (!isIndexAvailable(submodule))
              {
                  // Fetch to get the commit expected by the index.
                  fetch(submodule, interactor);
              }

              // Update the submodule
              fGit.submoduleUpdate().setProgressMonitor(monitor).addPath(submodule.getPath()).call();
          }
            // Recursively.
            if (recursive)
            {
                // Closing newGit at the end of this block also closes the submodule repository;
                // every nested manager in the loop shares it.
                try (Git newGit = generateGit(submodule))
                {
                    for (final Submodule subSubmodule : listSubModules(newGit))
                    {
                        new BasicSubmoduleManager(newGit).update(subSubmodule, true, interactor);
                    }
                }
            }
        }
        catch (GitAPIException e)
        {
          throw new GitException(e);
        } catch (IOException e) {
          throw new GitException(e);
        }
    }

    /**
     * True when the commit recorded in the parent's index for this submodule is already in the
     * submodule's object database, so checking it out needs no fetch.
     */
    private boolean isIndexAvailable(final Submodule submodule) throws ConfigurationManagementException
    {
        final ObjectId submoduleIndexId = submodule.getStatus().getIndexId();
        try
        {
            try (Git git = generateGit(submodule))
            {
                final ObjectDatabase objectDatabase = git.getRepository().getObjectDatabase();
                return objectDatabase.has(submoduleIndexId);
            }
        } catch (IOException e) {
            throw new GitException(e);
        }
    }

    @Override
    public void fetch(final Submodule submodule, final ApplicationInteractor interactor)
        throws ConfigurationManagementException
    {
        final AtomicBoolean cancelled = new AtomicBoolean(false);
        // Closing this Git also closes the submodule repository, through the override in
        // generateGit.
        try (Git git = generateGit(submodule))
        {
            final String title = GitResources.getString("ui.submodules.fetch", submodule.getPath());
            try (MutableProgressTask task = fProgressController.startTask(
                new DefinitionBuilder(title).setBackground(true).setIndefinite(false).create(),
                new AtomicBooleanCancellable(cancelled)))
            {
                // Fetches from the remote that RemoteLocator reports as current for the submodule
                // repository.
                FetchAction.fetch(git, new TaskAdaptingProgressMonitor(task, cancelled), interactor,
                    new RemoteLocator(git).getCurrentRemote());
            }
        }
    }

    @Override
    public void push(final Submodule submodule, final ApplicationInteractor interactor)
        throws ConfigurationManagementException
    {
        final AtomicBoolean cancelled = new AtomicBoolean(false);
        // The submodule's Git and its repository are closed when the push task ends.
        try (Git git = generateGit(submodule))
        {
            final String title = GitResources.getString("ui.submodules.push", submodule.getPath());
            try (MutableProgressTask task = fProgressController.startTask(
                new DefinitionBuilder(title).setBackground(true).setIndefinite(false).create(),
                new AtomicBooleanCancellable(cancelled)))
            {
                PushAction.push(git, new TaskAdaptingProgressMonitor(task, cancelled), null, null,
                    interactor, new RemoteLocator(git).getCurrentRemote());
            }
        }
    }

    /**
     * Snapshot of a submodule: its URL and status are fixed when it is listed, so a new listing is
     * needed to see later state.
     */
    private static final class ImmutableSubModuleSubmodule implements Submodule
    {
        private final String fUri;
        private final SubmoduleStatus fStatus;

        private ImmutableSubModuleSubmodule(final String uri, final SubmoduleStatus status)
        {
            fUri = uri;
            fStatus = status;
        }

        @Override
        public String getPath()
        {
            return fStatus.getPath();
        }

        @Override
        public String getUri()
        {
            return fUri;
        }

        @Override
        public SubmoduleStatus getStatus()
        {
            return fStatus;
        }

        @Override
        public String getUUID()
        {
            // Identity string built from the path, head id, status type and index id, so the same
            // path gives a different value once its head, index or status changes.
            return getPath() + fStatus.getHeadId() + fStatus.getType() + fStatus.getHeadId() + fStatus.getIndexId();
        }
    }

    // Reads the .gitmodules URL of the submodule at the given path.
    private static String getUrlFor(final String submodulePath, final Git git)
    {
        String result = null;
        // The walk runs over the index and is filtered to one path, so next() stops on that
        // submodule's entry.
        try (final SubmoduleWalk walk = SubmoduleWalk.forIndex(git.getRepository()))
        {
            walk.setFilter(PathFilter.create(submodulePath));
            walk.next();
            // getModulesUrl reads the url key from .gitmodules, not from .git/config.
            result = walk.getModulesUrl();
        }
        catch (IOException | ConfigInvalidException e)
        {
            // ignore. Return null anyway.
        }
        return result;
    }
    @Override
    public File getGitRoot() {
      // Returns the .git directory, not the work tree.
      return fGit.getRepository().getDirectory();
    }

    /**
     * Generate a Git object representative of the Submodule specified.  The underlying
     * Repository internals of Git are cleaned up gracefully by git.close().
     * @param submodule The submodule to attach to the new generated Git.
     * @return new Git object in scope; caller responsibility to close().
     * @throws ConfigurationManagementException
     */
    @Override
    public Git generateGit(final Submodule submodule) throws ConfigurationManagementException {
      // The walk closes at the end of this block, but the repository it opened stays open and
      // passes to the returned Git.
      try (final SubmoduleWalk wk = SubmoduleWalk.forIndex(fGit.getRepository());) {
        wk.setFilter(PathFilter.create(submodule.getPath()));
        wk.next();
        final Repository newRepo = wk.getRepository();
        // Null when the submodule has no local repository, such as one not yet cloned.
        if (newRepo == null) {
          throw new GitException(GitResources.getString("ui.submodule.exception.noLocalRepository", submodule.getPath()));
        }
        return new Git(newRepo) { // Anonymous subclass.
          @Override
          public void close() {
            // Also close the repository opened by the walk.
            getRepository().close();
            super.close();
          }
        };
      } catch (IOException e) {
        throw new GitException(e);
      }
    }

    /**
     * True only when the walk cannot open the submodule's repository through its working tree
     * while .git/modules/<path> exists.
     */
    private boolean hasRepositorySubmoduleWithNoWorkingTree(final Submodule submodule) throws ConfigurationManagementException {
      final File submoduleRepositoryModules = new File(fGit.getRepository().getDirectory(), "modules");
      final File cleanableRepository = new File(submoduleRepositoryModules, submodule.getPath());
      try (final SubmoduleWalk wk = SubmoduleWalk.forIndex(fGit.getRepository())) {
        wk.setFilter(PathFilter.create(submodule.getPath()));
        wk.next();
        final boolean fRepositoryOK = wk.getRepository() != null;
        if (fRepositoryOK) {
          return false; // no retrofit necessary
        }
        return cleanableRepository.exists(); // The working tree can be attached to the existing repository under .git/modules.
      } catch (IOException e) {
        throw new GitException(e);
      }
    }

    private void writeSubmoduleGitFile(final Submodule submodule) throws IOException {
      final File submoduleRoot = new File(fGit.getRepository().getWorkTree(), submodule.getPath());
      // LockFile writes to a .git.lock sibling and renames it over .git on commit, so a partial
      // write never replaces the file.
      final LockFile submoduleDotGitFile = new LockFile(new File(submoduleRoot, ".git"));
      try {
        // If the lock is already held, nothing is written and the method returns without error.
        if (submoduleDotGitFile.lock()) {
          final File modulesSubmodulePath = new File(new File(fGit.getRepository().getDirectory(), "modules"), submodule.getPath());
          // Example: with the .git directory at /w/.git and submodule lib/util, /w/lib/util/.git
          // gets "gitdir: ../../.git/modules/lib/util".
          submoduleDotGitFile.write(Constants.encode("gitdir: " + submoduleRoot.toPath().relativize(modulesSubmodulePath.toPath())));
          submoduleDotGitFile.commit();
        }
      } finally {
        // Releases the lock when commit was not reached, for instance after a failed write.
        submoduleDotGitFile.unlock();
      }
    }
    /**
     * Implemented in the native library loaded by the static block; the interactor and credentials
     * provider are passed as plain Objects.
     */
    private native void libgit2NativeSubmoduleAdd(final String repositoryPath,
        final String url, final String path, final Object interactor, Object credentialsProvider);
    private native void libgit2NativeSubmoduleUpdate(final String repositoryPath,
        final String path, final Object interactor, Object credentialsProvider);
}

/*
 * Adapts a JGit repository to the version-control adapter interface. The constructor opens or
 * wraps a Git handle. Most public operations (add, remove, move, commit, revert, revision
 * checkout, export) turn sandbox File objects into repository-relative path patterns, run the
 * matching JGit command and wrap failures in GitException. File status comes from StatusConverter,
 * which takes one JGit Status and submodule snapshot and classifies each file, caching ignored and
 * not-ignored folders as it walks parents. Reverting modified or missing files, exporting a blob
 * and reading an initial commit message go through native methods from the library loaded in the
 * static initializer. Toolbar widgets share broadcasters that commits, conflict resolution and the
 * wrapped status broadcaster fire, and disconnect releases the branch action, the repository and
 * the external change detector.
 */
package com.mathworks.cmlink.implementations.git;

import com.mathworks.cmlink.api.AdapterSupportedFeature;
import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementAbortException;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.ConflictedRevisions;
import com.mathworks.cmlink.api.FileProperty;
import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.api.StatusBroadcaster;
import com.mathworks.cmlink.api.customization.CMWidget;
import com.mathworks.cmlink.api.customization.CustomizationWidgetFactory;
import com.mathworks.cmlink.implementations.git.branch.BranchManager;
import com.mathworks.cmlink.implementations.git.customizations.BranchAction;
import com.mathworks.cmlink.implementations.git.customizations.FetchAction;
import com.mathworks.cmlink.implementations.git.customizations.GitActionSet;
import com.mathworks.cmlink.implementations.git.customizations.GitCoreAction;
import com.mathworks.cmlink.implementations.git.customizations.GitCoreActionFactory;
import com.mathworks.cmlink.implementations.git.customizations.ManageStashesAction;
import com.mathworks.cmlink.implementations.git.customizations.PushAction;
import com.mathworks.cmlink.implementations.git.customizations.RemotesAction;
import com.mathworks.cmlink.implementations.git.customizations.SubmoduleAction;
import com.mathworks.cmlink.implementations.git.customizations.labels.BranchNameLabel;
import com.mathworks.cmlink.implementations.git.customizations.labels.BranchPositionLabel;
import com.mathworks.cmlink.implementations.git.customizations.labels.BranchStatusLabel;
import com.mathworks.cmlink.implementations.git.customizations.pull.HybridPullActionFactory;
import com.mathworks.cmlink.implementations.git.event.StatusChangeBroadcaster;
import com.mathworks.cmlink.implementations.git.exception.FileNotPresentInRevisionException;
import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.cmlink.implementations.git.head.HeadCommitInformationProvider;
import com.mathworks.cmlink.implementations.git.head.HeadCommitInformationProviderBase;
import com.mathworks.cmlink.implementations.git.resources.GitIcons;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.cmlink.implementations.git.submodule.BasicSubmoduleManager;
import com.mathworks.cmlink.implementations.git.submodule.Submodule;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalCustomizationFileActionFactory;
import com.mathworks.cmlink.util.internalapi.InternalFileState;
import com.mathworks.cmlink.util.status.ImmutableFileState;
import com.mathworks.cmlink.util.status.property.FilePropertySet;
import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.cmlinkutils.file.FileLists;
import com.mathworks.toolbox.cmlinkutils.file.filters.AndFileFilter;
import com.mathworks.toolbox.cmlinkutils.file.filters.ExcludeListFilter;
import com.mathworks.toolbox.cmlinkutils.types.OnCloseCustomizable;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.collections.Transformer;
import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.shared.computils.file.HasParentFilter;
import com.mathworks.widgets.ComponentBuilder;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.io.FileUtils;
import org.eclipse.jgit.api.AddCommand;
import org.eclipse.jgit.api.CheckoutCommand;
import org.eclipse.jgit.api.CommitCommand;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.LogCommand;
import org.eclipse.jgit.api.ResetCommand;
import org.eclipse.jgit.api.RmCommand;
import org.eclipse.jgit.api.Status;
import org.eclipse.jgit.api.StatusCommand;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.api.errors.JGitInternalException;
import org.eclipse.jgit.lib.IndexDiff;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ProgressMonitor;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.RepositoryBuilder;
import org.eclipse.jgit.lib.RepositoryState;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.revwalk.filter.RevFilter;
import org.eclipse.jgit.submodule.SubmoduleStatus;
import org.eclipse.jgit.submodule.SubmoduleStatusType;
import org.eclipse.jgit.treewalk.TreeWalk;

import static com.mathworks.cmlink.api.LocalStatus.ADDED;
import static com.mathworks.cmlink.api.LocalStatus.CONFLICTED;
import static com.mathworks.cmlink.api.LocalStatus.DELETED;
import static com.mathworks.cmlink.api.LocalStatus.EXTERNAL;
import static com.mathworks.cmlink.api.LocalStatus.IGNORED;
import static com.mathworks.cmlink.api.LocalStatus.MISSING;
import static com.mathworks.cmlink.api.LocalStatus.MODIFIED;
import static com.mathworks.cmlink.api.LocalStatus.NOT_UNDER_CM;
import static com.mathworks.cmlink.api.LocalStatus.UNMODIFIED;

/**
 * Adapter for the Git version control system.
 */
public class GitAdapter extends GitInteractor implements InternalCMAdapter, AutoCloseable {

    /**
     * Optional behaviours passed to the constructors as varargs; EXTERNAL_NOTIFY asks
     * provideExternalChangeDetector for a live detector instead of the blank one.
     */
    public static enum GitAdapterFeature {
        EXTERNAL_NOTIFY
    }

    /**
     * Wraps the interactor's broadcaster so that every statusChanged call also fires a branch
     * status event; this wrapper, not the interactor's own, is handed to every GitActionSet.
     */
    private final StatusBroadcaster fStatusBroadcaster;
    /**
     * Fired after commits, after conflict resolution and through fStatusBroadcaster; the three
     * branch labels built in buildCustomActions listen to it.
     */
    private final StatusChangeBroadcaster fStatusChangeBroadcaster;
    /**
     * The single Git handle every command runs through; disconnect closes its repository, after
     * which no method here can be used.
     */
    private final Git fGit;
    /**
     * Converts Files into repository-relative path strings and supplies the sandbox root that
     * status paths are resolved against.
     */
    private final GitPathInfo fGitPathInfo;
    private final ApplicationInteractor fApplicationInteractor;
    /**
     * Fires head-change events after each commit; the push widget and the branch labels subscribe
     * to it.
     */
    private final HeadCommitInformationProvider fHeadChangeBroadcaster;
    /**
     * Created once in the constructor and shared by the branch widget, the labels, push enablement
     * and close; disconnect closes it.
     */
    private final BranchAction fBranchManagementAction;
    /**
     * Either a live detector or a blank one, chosen at construction; disposed in disconnect.
     */
    private final GitExternalChangeDetector fExternalChangeDetector;


    static {
        // Loads the library behind the three native methods at the end of the class; it runs at
        // class initialization, so a missing library makes the class itself fail to load rather
        // than a single call.
        System.loadLibrary("cmlink_jni_git");
        // The field is declared below without an initializer, so this default assignment is not
        // overwritten when that declaration is reached.
        sPullActionFactory = new HybridPullActionFactory();
    }

    /**
     * Shared by every adapter instance; used by update and by the pull widget. It is volatile so a
     * factory replaced through setPullActionFactory is seen by other threads.
     */
    private static volatile GitCoreActionFactory sPullActionFactory;

    /**
     * Create a new GitAdapter for the specified sandbox
     *
     * @param sandboxRoot the sandbox
     * @param applicationInteractor adapter interactor
     * @throws ConfigurationManagementException if an exception occurred
     */
    public GitAdapter(File sandboxRoot, ApplicationInteractor applicationInteractor, GitAdapterFeature ... features) throws ConfigurationManagementException {
        // Opens or builds the Git handle first, then runs the full setup in the Git-based
        // constructor.
        this(generateFor(sandboxRoot), applicationInteractor, features);
        try {
            // Reading the tag list is a cheap repository access that makes an unreadable
            // repository fail here, as a GitException, instead of on a later operation.
            fGit.tagList().call();
        } catch (Exception e) {
            throw new GitException(e);
        }
    }

    public GitAdapter(Git git, ApplicationInteractor applicationInteractor, GitAdapterFeature ... features) {
            super(applicationInteractor);
        fGit = git;
        fGitPathInfo = new GitPathInfo(fGit);
        // Must follow the fGit assignment because provideExternalChangeDetector reads fGit's
        // repository.
        fExternalChangeDetector = provideExternalChangeDetector(applicationInteractor, features);
        fHeadChangeBroadcaster = new HeadCommitInformationProviderBase(fGit);
        fStatusChangeBroadcaster = new StatusChangeBroadcaster();
        // Captured in a local so the anonymous broadcaster below can forward to the interactor's
        // broadcaster.
        final StatusBroadcaster delegateStatusBroadcaster = applicationInteractor.getStatusBroadcaster();
        // Notifies the application first and then fires the branch status event, so any action
        // that reports a status change also refreshes the branch labels.
        fStatusBroadcaster = new StatusBroadcaster(){
            @Override
            public void statusChanged() {
                delegateStatusBroadcaster.statusChanged();
                fStatusChangeBroadcaster.fireBranchStatusChangeEvent();
            }
        };
        fApplicationInteractor = applicationInteractor;
        // Must stay last: getGitActionSet reads fGit, fApplicationInteractor,
        // fHeadChangeBroadcaster, fStatusBroadcaster and fExternalChangeDetector, which would
        // still be null if this ran earlier.
        fBranchManagementAction = new BranchAction(getGitActionSet(), fApplicationInteractor);
    }

    /**
     * Linear scan of the varargs array by identity; an empty array gives false.
     */
    private static boolean hasFeature(GitAdapterFeature[] features, GitAdapterFeature feature) {
        for (GitAdapterFeature nxtFeature : features) {
            if (nxtFeature == feature) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates a Git instance for this sandbox
     *
     * @param sandboxRoot the sandbox
     * @return the new Git instance
     * @throws ConfigurationManagementException if a new instance could not be created
     */
    public static Git generateFor(File sandboxRoot) throws ConfigurationManagementException {
        // Handles three layouts: a shallow clone is rejected, a .git directory is opened directly,
        // and a .git file is followed to the repository it points at.
        try {
            final File repositoryPath = new File(sandboxRoot, ".git");
            // A file named "shallow" inside the .git directory marks a shallow clone; that case is
            // refused before anything is opened.
            final File lockFile = new File(repositoryPath, "shallow");
            if (lockFile.isFile()) {
                throw new GitException(GitResources.getString("exception.shallowRepositoriesNotSupported"));
            }
            if (repositoryPath.isDirectory()) {
                return Git.open(repositoryPath);
            }
            // Here .git is not a directory, so it is read as a pointer file of the "gitdir:
            // <path>" form.
            final File gitDirFile = getGitLocation(repositoryPath);
            if (gitDirFile == null) {
                throw new GitException("Not a git directory");
            }
            // The git directory lies outside the sandbox, so both the git directory and the work
            // tree are set explicitly.
            final Repository repository = new RepositoryBuilder().setGitDir(gitDirFile).setWorkTree(sandboxRoot).build();
            // Closing this Git also closes the repository built just above, which Git.open would
            // otherwise have owned.
            return new Git(repository){
                @Override
                public void close() {
                    repository.close();
                    super.close();
                }
            };
        } catch (IOException e) {
            throw new GitException(e);
        }
    }

    /**
     * Takes the text after "gitdir: " as the repository path. For example, "gitdir:
     * ../.git/modules/lib" in /w/p/lib/.git starts with "..", so it becomes
     * /w/p/lib/../.git/modules/lib and canonicalizes to /w/p/.git/modules/lib. Paths that do not
     * start with ".." are used as they stand. Any IOException from reading or canonicalizing gives
     * null, which generateFor reports as not a git directory.
     */
    private static File getGitLocation(File dotGitFile) {
        try {
            String gitDirPointer = FileUtil.readFile(dotGitFile);
            String gitDirPrefix = "gitdir: ";
            int indexOfPrefix = gitDirPointer.indexOf(gitDirPrefix);
            String relativeGitDirPath = gitDirPointer.substring(indexOfPrefix+gitDirPrefix.length());
            if (relativeGitDirPath.startsWith("..")) {
                relativeGitDirPath = dotGitFile.getParent()+File.separator+relativeGitDirPath;
            }
            // Trimming drops the trailing newline that the pointer file leaves after the path.
            return new File(relativeGitDirPath.trim()).getCanonicalFile();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Passing null restores the default hybrid factory, so the field never holds null.
     */
    public static void setPullActionFactory(GitCoreActionFactory pullActionFactory) {
        sPullActionFactory = pullActionFactory == null ? new HybridPullActionFactory() : pullActionFactory;
    }

    /**
     * Only ComponentBuilder widgets expose a component to name; any other widget is left unnamed
     * without error.
     */
    private static void nameWidget(CMWidget widget, String name) {
        if (widget instanceof ComponentBuilder) {
            ((ComponentBuilder) widget).getComponent().setName(name);
        }
    }

    /**
     * Throws unless the repository config has remote.origin.url set.
     */
    public static void assertHasOrigin(Git git) throws ConfigurationManagementException {
        if (git.getRepository().getConfig().getString("remote", "origin", "url") == null) {
            throw new GitException(GitResources.getString("exception.noOrigin"));
        }
    }

    /**
     * Directories are moved with renameTo, whose false result is turned into an exception; files
     * go through FileUtils.moveFile, which throws its own IOException on failure.
     */
    private static void move(File oldFile, File newFile) throws IOException, ConfigurationManagementException {
        if (oldFile.isDirectory()) {
            if (!oldFile.renameTo(newFile)) {
                throw new GitException(GitResources.getString("exception.move.fail", oldFile.getName()));
            }
        } else {
            FileUtils.moveFile(oldFile, newFile);
        }
    }

    private static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            FileUtils.copyDirectory(from, to);
        } else {
            FileUtils.copyFile(from, to);
        }
    }

    /**
     * Keeps every entry for which isDirectory is false, which includes paths that no longer exist
     * on disk.
     */
    private static Collection<File> filterOutDirectories(Collection<File> files) {
        Collection<File> nonDirFiles = new ArrayList<File>();
        for (File file : files) {
            if (!file.isDirectory()) {
                nonDirFiles.add(file);
            }
        }
        return nonDirFiles;
    }

    /**
     * Wraps the exception only to read its message, then matches file-access messages that mention
     * .gitignore; only these make a status call eligible for a retry in executeStatusCommand.
     */
    private static boolean isExceptionCausedByGitIgnoreTraversal(Exception e) {
        GitException gitException = new GitException(e);
        String message = gitException.getMessage();
        return message.contains(".gitignore (The system cannot find the file specified)") ||
                message.contains(".gitignore (The system cannot access the file because it is being used by another process)") ||
                message.contains(".gitignore (Access is denied)");
    }

    /**
     * Pause of 300 ms between status retries; an interrupt just ends the pause early.
     */
    private static void shortWait() {
        try {
            Thread.sleep(300L); // give it 300ms to breath
        } catch (InterruptedException ignore) {
        }
    }

    /**
     * Returns at once if the parent exists. A false result from mkdirs still counts as success
     * when the directory exists afterwards, so only a parent that is still missing raises the
     * IOException.
     */
    private static void ensureParentDirExists(File fileToCreate) throws IOException {
        File parentDir = fileToCreate.getParentFile();
        if (parentDir.exists()) {
            return;
        }
        if (!parentDir.mkdirs() && !parentDir.exists()) {
            throw new IOException(GitResources.getString("exception.unableToCreateDir", parentDir.getAbsolutePath()));
        }
    }

    /**
     * A live detector is used only when EXTERNAL_NOTIFY was requested and FileUtil.isCloudFolder
     * is false for the .git directory. An IOException while creating it falls back to the blank
     * detector, so construction never fails on this step.
     */
    private GitExternalChangeDetector provideExternalChangeDetector(ApplicationInteractor applicationInteractor, GitAdapterFeature[] features) {
        Repository repository = fGit.getRepository();
        File dotGitDir = repository.getDirectory();
        if (hasFeature(features, GitAdapterFeature.EXTERNAL_NOTIFY) && !FileUtil.isCloudFolder(dotGitDir)) {
            try {
                return GitExternalChangeDetector.newInstance(repository, applicationInteractor);
            } catch (IOException ignored) {

            }
        }
        return GitExternalChangeDetector.blankInstance();
    }

    /**
     * This adapter adds no file-level custom actions.
     */
    @Override
    public void buildCustomFileActions(InternalCustomizationFileActionFactory fileActionFactory) {
    }

    /**
     * Runs a PushAction on a freshly built action set.
     */
    public void push() throws ConfigurationManagementException {
        new PushAction(getGitActionSet()).execute();
    }

    /**
     * Answers from a fixed set of seven capabilities built on each call; any other capability is
     * reported unsupported.
     */
    public boolean isFeatureSupported(AdapterSupportedFeature capability) {
        return EnumSet.of(
                AdapterSupportedFeature.RESOLVE,
                AdapterSupportedFeature.EXPORT,
                AdapterSupportedFeature.MOVE,
                AdapterSupportedFeature.ALTERNATE_UPDATE,
                AdapterSupportedFeature.FOLDERS_NOT_STORED,
                AdapterSupportedFeature.GET_CONFLICT_REVISION,
                AdapterSupportedFeature.LIST_REVISIONS
        ).contains(capability);
    }

    @Override
    public void buildCustomActions(CustomizationWidgetFactory factory) {
        super.buildCustomActions(factory);

        // Until the repository directory exists, only the inherited actions are offered.
        if (!fGit.getRepository().getDirectory().exists()) {
            return; // If .git folder hasn't been created yet then don't let the user perform actions
        }

        final GitActionSet actionSet = getGitActionSet();
        final GitCoreAction fetchAction = new FetchAction(actionSet);
        nameWidget(factory.createActionWidget(fetchAction.getDescription(), GitIcons.getFetchIcon(), fetchAction), "customization.fetch");

        final GitCoreAction pushAction = new PushAction(actionSet);
        final CMWidget pushWidget = factory.createActionWidget(pushAction.getDescription(), GitIcons.getPushIcon(), pushAction);
        // Only factories that accept on-close hooks get a live listener. The listener is removed
        // when the factory closes, so the head broadcaster does not keep a closed widget. For
        // other factories push enablement is set once below.
        if (factory instanceof OnCloseCustomizable) {
            HeadCommitInformationProvider.Listener currentBranchChangedListener = commit -> updatePushWidget(pushWidget);

            fHeadChangeBroadcaster.add(currentBranchChangedListener);
            ((OnCloseCustomizable) factory).addOnCloseCustomization(() -> fHeadChangeBroadcaster.remove(currentBranchChangedListener));
        }

        // Sets the initial push enablement whether or not a listener was registered.
        updatePushWidget(pushWidget);
        nameWidget(pushWidget, "customization.push");
        // The pull action comes from the replaceable static factory, the same one update uses.
        final GitCoreAction pullAction = sPullActionFactory.provide(actionSet);
        nameWidget(factory.createActionWidget(pullAction.getDescription(), GitIcons.getPullIcon(), pullAction),
                "customization.pull");

        final GitCoreAction remotesAction = new RemotesAction(actionSet);
        nameWidget(factory.createActionWidget(remotesAction.getDescription(), GitIcons.getRemotesIcon(), remotesAction),
                "customization.remotes");

        factory.createLineBreak();

        // Uses the shared branch action rather than a new one, so the labels and push enablement
        // see the same branch state.
        factory.createActionWidget(fBranchManagementAction.getDescription(), GitIcons.getBranchManagementIcon(), fBranchManagementAction);

        final GitCoreAction subModuleAction = new SubmoduleAction(actionSet);
        nameWidget(factory.createActionWidget(subModuleAction.getDescription(), GitIcons.getSubmoduleIcon(), subModuleAction),
                "SubModuleAction");

        final GitCoreAction manageStashAction = new ManageStashesAction(actionSet);
        factory.createActionWidget(manageStashAction.getDescription(), GitIcons.getStashIcon(), manageStashAction);
        factory.createLineBreak();

        // Each label starts listening to both broadcasters; the line breaks place every label on
        // its own row.
        new BranchNameLabel(factory, fBranchManagementAction, fHeadChangeBroadcaster, fStatusChangeBroadcaster).start();
        factory.createLineBreak();

        new BranchStatusLabel(factory, fBranchManagementAction, fHeadChangeBroadcaster, fStatusChangeBroadcaster).start();
        factory.createLineBreak();

        new BranchPositionLabel(factory, fBranchManagementAction, fHeadChangeBroadcaster, fStatusChangeBroadcaster).start();
    }

    /**
     * Push is enabled only when the branch action reports that a push is possible.
     */
    private void updatePushWidget(CMWidget pushWidget) {
        pushWidget.setEnabled(fBranchManagementAction.canPush());
    }

    /**
     * Reads the origin URL from this adapter's repository config, not from the sandboxRoot
     * argument, and falls back to the localized "none" text when no origin is set.
     */
    @Override
    public String getRepositorySpecifier(File sandboxRoot) throws ConfigurationManagementException {
        String remoteUrl = fGit.getRepository().getConfig().getString("remote", "origin", "url");
        return remoteUrl == null ? GitResources.getString("remote.none") : remoteUrl;
    }

    /**
     * Asserts that there are no SubModules in the folder being moved.
     *
     * @param folderToMove folder/file that is being moved
     * @exception Throws an exception if a sub module is present in the folder being moved.
     */
    private void assertFolderToMoveSubmoduleFree(File folderToMove)
            throws ConfigurationManagementException, IOException {
        // Compares the folder's work-tree-relative path against each submodule path by prefix;
        // moving "lib" with a submodule at "lib/ext" throws because "lib/ext" starts with "lib".
        String relations = FileUtil.getRelativePath(fGit.getRepository().getWorkTree(), folderToMove);
        BasicSubmoduleManager manager = new BasicSubmoduleManager(fGit);
        for (Submodule submodule : manager.listSubModules()) {
            String path = submodule.getPath();
            if ((path.startsWith(relations))) {
                throw new GitException(GitResources.getString("exception.move.submodulePresent", path));
            }
        }
    }

    /**
     * Runs in a fixed order: check for submodules, record the tracked children, move on disk,
     * remove the old path from the index, then add the new path and each tracked child. Any
     * failure is wrapped in GitException, and steps already done are not undone.
     */
    public void moveFile(File oldFile, File newFile) throws ConfigurationManagementException {
        try {
            assertFolderToMoveSubmoduleFree(oldFile);
            // Must run before the move, because listing children reads the old folder from disk.
            final Collection<File> children = getChildFilesUnderCM(oldFile);
            // Move on the file system
            move(oldFile, newFile);

            // Remove from git
            final Collection<File> fileToMove = new HashSet<File>();
            fileToMove.add(oldFile);
            // A cached removal touches only the index, since the file system move has already
            // happened.
            runGitRemove(fileToMove);

            // Add to git
            fGit.add().addFilepattern(filePatternFor(newFile).asString()).call();

            for (File child : children) {
                // Reattaches each child's path relative to the old folder under the new one;
                // /s/a/x/y.m with a moved to b becomes /s/b/x/y.m.
                File movedChild = FileUtil.fullFile(newFile, new String[]{FileUtil.getRelativePath(oldFile, child)});
                fGit.add().addFilepattern(filePatternFor(movedChild).asString()).call();
            }

            // Deletes any directory that is still at the old location after the move.
            if (oldFile.isDirectory()) {
                if (oldFile.exists()) {
                    FileUtils.deleteDirectory(oldFile);
                }
            }
        } catch (Exception ex) {
            throw new GitException(ex);
        }
    }

    /**
     * Lists every child of the file and keeps those that isStored reports as tracked, using one
     * status snapshot for the whole list.
     */
    private Collection<File> getChildFilesUnderCM(File file) throws ConfigurationManagementException {
        final Map<File, Boolean> peerIsUnderCM = isStored(FileLists.listAllChildren(file));
        Collection<File> peersUnderCM = new ArrayList<File>();

        for (Map.Entry<File, Boolean> currentPeer : peerIsUnderCM.entrySet()) {
            if (currentPeer.getValue()) {
                peersUnderCM.add(currentPeer.getKey());
            }
        }
        return peersUnderCM;
    }

    /**
     * An empty collection returns without work. Directories are skipped. The tracked check runs
     * inside the loop, so the first file that is already stored throws before anything is added,
     * and the message lists the whole input collection.
     */
    public void add(Collection<File> files) throws ConfigurationManagementException {
        if (files.isEmpty()) {
            return;
        }
        final Map<File, InternalFileState> statuses = getFileState(files);
        final Collection<File> filesToAdd = new ArrayList<File>();
        final Collection<File> alreadyStoredFiles = new ArrayList<File>();
        for (File file : files) {
            if (file.isDirectory()) {
                continue;
            }
            filesToAdd.add(file);
            final InternalFileState fileState = statuses.get(file);
            // A missing or null state counts as not stored, so such a file is still added.
            if (fileState != null && fileState.getLocalStatus() != LocalStatus.NOT_UNDER_CM) {
                alreadyStoredFiles.add(file);
            }

            if (!alreadyStoredFiles.isEmpty()) {
                throw new GitException(GitResources.getString("exception.alreadyAdded", files.toString()));
            }
        }
        runGitAdd(filesToAdd);
    }

    /**
     * Builds a single AddCommand with one pattern per file, so all files are staged in one call;
     * an input made only of directories returns early.
     */
    private void runGitAdd(Collection<File> filesToAdd) throws ConfigurationManagementException {
        filesToAdd = filterOutDirectories(filesToAdd);
        if (filesToAdd.isEmpty()) {
            return;
        }
        try {
            AddCommand addCommand = fGit.add();
            for (File file : filesToAdd) {
                final String filePattern = fGitPathInfo.getRelativePath(file);
                addCommand.addFilepattern(filePattern);
            }
            addCommand.call();
        } catch (Exception e) {
            throw new GitException(e);
        }
    }

    /**
     * Verifies the files first, then removes them from the index only, leaving them on disk.
     */
    public void remove(Collection<File> files) throws ConfigurationManagementException {
        assertFilesUnderVersionControl(files);
        runGitRemove(files);
    }

    /**
     * Same shape as the check in add, reversed: the first non-directory file whose state is
     * NOT_UNDER_CM throws. Directories and files with a null state pass.
     */
    private void assertFilesUnderVersionControl(Collection<File> files) throws ConfigurationManagementException {
        final Map<File, InternalFileState> statuses = getFileState(files);
        final Collection<File> notUnderSourceControl = new ArrayList<File>();
        for (File file : files) {
            if (file.isDirectory()) {
                continue;
            }
            final InternalFileState fileState = statuses.get(file);
            if (fileState != null && fileState.getLocalStatus() == LocalStatus.NOT_UNDER_CM) {
                notUnderSourceControl.add(file);
            }

            if (!notUnderSourceControl.isEmpty()) {
                throw new GitException(GitResources.getString("exception.notUnderSourceControl", files.toString()));
            }
        }
    }

    /**
     * setCached(true) removes entries from the index only and leaves working-tree files on disk; a
     * directory's pattern covers everything beneath it.
     */
    private void runGitRemove(Collection<File> filesToRemove) throws ConfigurationManagementException {
        try {
            RmCommand rmCommand = fGit.rm().setCached(true);
            for (File file : filesToRemove) {
                FilePattern pattern = filePatternFor(file);
                rmCommand.addFilepattern(pattern.asString());
            }
            rmCommand.call();
        } catch (Exception ex) {
            throw new GitException(ex);
        }
    }

    /**
     * Existing regular files get a RegularFilePattern; directories and paths missing from disk get
     * a DirectoryFilePattern. Both produce the same repository-relative path string.
     */
    private FilePattern filePatternFor(File file) {
        return file.isFile() ? new RegularFilePattern(file) : new DirectoryFilePattern(file);
    }

    /**
     * No action: files in a Git work tree can be edited without a checkout step.
     */
    public void checkout(Collection<File> files) throws ConfigurationManagementException {
        // do nothing
    }

    /**
     * Uncheckout files. Please note that if the file status is MISSING or DELETED - it will be reverted to last
     * committed state.
     *
     * @param files files to be under checkout
     * @param flag  uncheckout flag
     */
    public void uncheckout(Collection<File> files, Attribute... flag) throws ConfigurationManagementException {

        // if any uncheckout fails, just throw an exception
        final Map<File, InternalFileState> fileStatuses = getFileState(files);
        // Any conflicted file aborts the whole call before anything is changed.
        preventOperationForConflictedFiles(fileStatuses);
        // One ResetCommand collects every path that is not MODIFIED, so these paths are unstaged
        // back to HEAD in a single call.
        final ResetCommand resetCommand = fGit.reset();
        boolean atLeastOneFileJustAdded = false;
        boolean atLeastOneModifiedFile = false;
        final Collection<File> missingOrModifiedFiles = new Vector<File>();
        try {
            for (Map.Entry<File, InternalFileState> statusEntry : fileStatuses.entrySet()) {
                final File file = statusEntry.getKey();
                final String relativePath = filePatternFor(file).asString();
                final InternalFileState internalFileState = statusEntry.getValue();
                final LocalStatus status = internalFileState == null ? null : internalFileState.getLocalStatus();

                // MODIFIED files skip the reset and only go to the native revert below.
                if (status == LocalStatus.MODIFIED) {
                    missingOrModifiedFiles.add(file);
                    atLeastOneModifiedFile = true;
                    continue;
                }
                // Every other status, including ADDED, UNMODIFIED and a null state, is unstaged;
                // an added file, for example, becomes untracked but stays on disk.
                resetCommand.addPath(relativePath);
                atLeastOneFileJustAdded = true;

                // DELETED or MISSING files that are absent from disk are unstaged and then also
                // restored by the native call.
                if (!file.exists() && (status == LocalStatus.DELETED || status == LocalStatus.MISSING)) {
                    missingOrModifiedFiles.add(file);
                    atLeastOneModifiedFile = true;
                }
            }

            // The reset runs only when at least one path was added to it.
            if (atLeastOneFileJustAdded) {
                resetCommand.call();
            }


            if (atLeastOneModifiedFile) {
                // The native revert receives the absolute paths and the .git directory path, and
                // it runs after the reset.
                String[] filesNeededToUncheckout = missingOrModifiedFiles.stream().map(File::getAbsolutePath).toArray(i -> new String[i]);
                libgit2UncheckoutFiles(fGit.getRepository().getDirectory().toString(), filesNeededToUncheckout);
            }

        } catch (Exception e) {
            throw new GitException(e);
        }
    }


    /**
     * Throws on the first CONFLICTED state found in the map.
     */
    private void preventOperationForConflictedFiles(Map<File, InternalFileState> statuses) throws ConfigurationManagementException {
        for (InternalFileState state : statuses.values()) {
            if (state.getLocalStatus() == LocalStatus.CONFLICTED) {
                throw new GitException(GitResources.getString("exception.notPermittedFor.conflicted"));
            }
        }
    }

    /**
     * Checks the message first. Then a DELETED file that still exists on disk aborts the commit,
     * and finally only the listed non-directory files are committed.
     */
    public void checkin(Collection<File> files, String message) throws ConfigurationManagementException {
        throwIfEmptyCommitMessage(message);
        try {
            // The transformer maps an entry to its file only when the status is DELETED and the
            // file still exists, and to null otherwise; a non-empty result sets
            // deleteNotSupported.
            boolean deleteNotSupported = !ListTransformer.transform(getFileState(files).entrySet(), new SafeTransformer<Map.Entry<File, InternalFileState>, File>() {

                public File transform(Map.Entry<File, InternalFileState> fileStateEntry) {
                    boolean isMissingButExists = fileStateEntry.getValue().getLocalStatus() == LocalStatus.DELETED;
                    File file = fileStateEntry.getKey();
                    return file.exists() && isMissingButExists ? file : null;
                }
            }).isEmpty();

            if (deleteNotSupported) {
                throw new GitException(GitResources.getString("exception.commit.singleFile.DeleteNotSupported"));
            }

            CommitCommand commitCommand = fGit.commit().setMessage(message);
            for (File fileToCommit : files) {
                if (fileToCommit.isDirectory()) {
                    continue; // user does not want the directory itself - her files
                }
                // setOnly is called once per file, and each call adds a path, so the commit holds
                // exactly the listed files.
                commitCommand.setOnly(filePatternFor(fileToCommit).asString());
            }
            commitCommand.call();
        } catch (GitAPIException e) {
            throw new GitException(e);
        } catch (IOException e) {
            throw new GitException(e);
        } finally {
            // Runs in the finally block so both events fire even when the commit fails, letting
            // listeners refresh either way.
            fHeadChangeBroadcaster.fireHeadChangeEvent();
            fStatusChangeBroadcaster.fireBranchStatusChangeEvent();
        }
    }

    /**
     * Commits either everything or one directory, depending on bindToDirectory, and fires the same
     * events as the file-list variant.
     */
    public void checkin(File directory, String message) throws ConfigurationManagementException {
        throwIfEmptyCommitMessage(message);
        CommitCommand commitCommand = fGit.commit().setMessage(message);
        try {
            bindToDirectory(commitCommand, directory);
            commitCommand.call();
        } catch (GitAPIException e) {
            throw new GitException(e);
        } catch (IOException e) {
            throw new GitException(e);
        } catch (JGitInternalException e) {
            throw new GitException(e);
        } finally {
            fHeadChangeBroadcaster.fireHeadChangeEvent();
            fStatusChangeBroadcaster.fireBranchStatusChangeEvent();
        }
    }

    /**
     * Rejects a message that is empty or only whitespace, before any command is built.
     */
    private void throwIfEmptyCommitMessage(String message) throws GitException {
        if (message.isEmpty() || message.trim().isEmpty()) {
            throw new GitException(GitResources.getString("exception.commit.EmptyCommitMessageNotAllowed"));
        }
    }

    /**
     * When the canonical directory equals the sandbox root, setAll commits all tracked changes;
     * any other directory is committed through a single path pattern.
     */
    private void bindToDirectory(CommitCommand commitCommand, File directory) throws IOException {
        final File canonicalFile = directory.getCanonicalFile();
        if (canonicalFile.getCanonicalFile().equals(fGitPathInfo.getSandboxRoot())) {
            commitCommand.setAll(true);
        } else {
            commitCommand.setOnly(filePatternFor(canonicalFile).asString());
        }
    }

    /**
     * Ignores the file list and pulls the whole sandbox through update.
     */
    public void getLatest(Collection<File> files) throws ConfigurationManagementException {
        update(fGitPathInfo.getSandboxRoot());
    }

    /**
     * Reports every file as latest without contacting any remote; an empty input gives an empty
     * map.
     */
    public Map<File, Boolean> isLatest(final Collection<File> files) throws ConfigurationManagementException {
        final Map<File, Boolean> isLatestMap = new HashMap<File, Boolean>();
        for (File file : files) {
            isLatestMap.put(file, true);
        }
        return isLatestMap;
    }

    /**
     * Builds a new action set on each call, bundling the shared broadcasters, the detector and the
     * current progress monitor.
     */
    public GitActionSet getGitActionSet() {
        return new GitActionSet(fGit, fApplicationInteractor, fHeadChangeBroadcaster, fStatusBroadcaster, fExternalChangeDetector, getProgressMonitor());
    }

    /**
     * The argument is not read; a pull action from the static factory is run on a fresh action
     * set.
     */
    public void update(File globalViewValue) throws ConfigurationManagementException {
        final GitActionSet actionSet = getGitActionSet();
        sPullActionFactory.provide(actionSet).execute();
    }

    /**
     * Takes one status snapshot, walks the disk skipping ignored paths and .git, then adds the
     * conflicted, missing, removed and ignored paths under the root. Those paths may be absent
     * from disk or skipped by the filter; a tracked file deleted from disk, for example, is found
     * only through fMissing.
     */
    public Map<File, InternalFileState> getStateForAllKnownFilesRecursively(File sandboxRoot) throws ConfigurationManagementException {
        final StatusConverter status = generateStatus();

        FileFilter filter = new CancellableFileFilter(new AndFileFilter(new FileFilter[]{
                new SkipIgnoredFilesFilter(status),
                new ExcludeListFilter(getForbiddenFileNames())
        }));

        Collection<File> filesToIterate = FileLists.listAllChildren(sandboxRoot, filter);

        // Stops here if the progress monitor was cancelled during the walk, before the extra paths
        // are classified.
        assertNotCancelled();

        filesToIterate.addAll(withParent(status.fConflicted.keySet(), sandboxRoot));
        filesToIterate.addAll(withParent(status.fMissing, sandboxRoot));
        filesToIterate.addAll(withParent(status.fRemoved, sandboxRoot));
        filesToIterate.addAll(withParent(status.fIgnored, sandboxRoot));

        return getFileState(filesToIterate, status);
    }

    /**
     * Keeps only the entries that HasParentFilter accepts for the given root.
     */
    private Collection<File> withParent(Collection<File> missing, File root) {
        return ListTransformer.transform(missing, new HasParentFilter(root));
    }

    private StatusConverter generateStatus() throws ConfigurationManagementException {
        // Allows up to three retries of the status call.
        Status repositoryStatus = executeStatusCommand(fGit.status(), 3);

        Map<String, SubmoduleStatus> subModules = null;
        try {
            subModules = fGit.submoduleStatus().call();
        } catch (GitAPIException e) {
            throw new GitException(e);
        }

        return new StatusConverter(repositoryStatus, subModules);
    }

    /**
     * Recurses on .gitignore access failures. With attemptsLeft 3, the calls run at 3, 2, 1 and 0,
     * and a failure at 0 throws, so there are at most four calls and three 300 ms pauses. Any
     * other exception is thrown at once.
     */
    private Status executeStatusCommand(StatusCommand statusCommand, int attemptsLeft) throws GitException {
        try {
            Status status = statusCommand.setProgressMonitor(getProgressMonitor()).call();
            assertNotCancelled();
            return status;
        } catch (Exception e) {
            if (attemptsLeft <= 0 || !isExceptionCausedByGitIgnoreTraversal(e)) {
                throw new GitException(e);
            }
            shortWait();
            attemptsLeft--;
            return executeStatusCommand(statusCommand, attemptsLeft);
        }
    }

    /**
     * Gives each conflicting path a FileProperty whose type is the stage-state name and whose
     * display name is looked up by key; BOTH_MODIFIED, for example, reads
     * "conflict.type.BOTH_MODIFIED".
     */
    private Map<File, FileProperty> convertToFilePropertyMap(final Map<String, IndexDiff.StageState> conflictingStageState) {
        final Map<File, FileProperty> files = new HashMap<File, FileProperty>();
        for (Map.Entry<String, IndexDiff.StageState> entry : conflictingStageState.entrySet()) {
            String relPath = entry.getKey();
            final File file = new File(fGitPathInfo.getSandboxRoot(), relPath);
            final IndexDiff.StageState stageState = entry.getValue();
            files.put(file, new FileProperty() {
                public String getName() {
                    return GitResources.getString("conflict.type." + getType());
                }

                public String getType() {
                    return stageState.name();
                }

                public boolean isModification() {
                    return true;
                }
            });
        }
        return files;
    }

    /**
     * Resolves relative status paths against the sandbox root into a HashSet, so the later
     * contains checks are hashed and duplicates collapse.
     */
    private Collection<File> convertToFiles(Collection<String> files) {
        Collection<File> fileCollection = new HashSet<File>();
        for (String file : files) {
            fileCollection.add(new File(fGitPathInfo.getSandboxRoot(), file));
        }
        return fileCollection;
    }

    /**
     * For each file, a path checkout with a start point overwrites the file with that commit's
     * content. Each revision must be a GitRevision, and the first failure stops the remaining
     * files.
     */
    public void getRevision(Map<File, Revision> revisionFor) throws ConfigurationManagementException {
        for (Map.Entry<File, Revision> fileRevisionEntry : revisionFor.entrySet()) {
            CheckoutCommand checkoutCommand;
            try {
                File file = fileRevisionEntry.getKey();
                GitRevision gitRevision = (GitRevision) fileRevisionEntry.getValue();
                checkoutCommand = fGit.checkout();
                // That's how you checkout a file at specific revision:
                checkoutCommand.addPath(filePatternFor(file).asString());
                checkoutCommand.setStartPoint(gitRevision.getRevCommit());
                checkoutCommand.call();
            } catch (Exception e) {
                throw new GitException(e);
            }
        }
    }

    /**
     * The export target for each file comes from fileComparedTo. An IOException is rethrown with
     * the file path appended, while other exceptions propagate unchanged.
     */
    public void export(Map<File, Revision> revisionFor, Map<File, File> fileComparedTo) throws ConfigurationManagementException {
        for (Map.Entry<File, Revision> fileRevisionEntry : revisionFor.entrySet()) {
            File file = fileRevisionEntry.getKey();
            GitRevision revision = (GitRevision) fileRevisionEntry.getValue();
            File exportPathFile = fileComparedTo.get(file);
            try {
                exportFile(revision, file, exportPathFile);
            } catch (IOException e) {
                // throw an exception with the path of the file
                throw new GitException(e, e.getMessage() + " " + file);
            }
        }
    }

    /**
     * Creates the target's parent folder and skips targets that are directories. It then finds the
     * file's blob id in the revision and lets the native call write that blob to the target.
     */
    private void exportFile(GitRevision giRevision, File file, File exportPathFile) throws ConfigurationManagementException, IOException, FileNotPresentInRevisionException {
        ensureParentDirExists(exportPathFile);
        if (exportPathFile.isDirectory()) {
            // Cannot extract a directory
            return;
        }
        ObjectId objectHash = getFileHash(file, giRevision);

        try {
            String repositoryDirectory = fGit.getRepository().getDirectory().toString();
            String objectId = ObjectId.toString(objectHash);
            String fileAbsPath = file.getCanonicalPath();
            String exportPathFileAbsPath = exportPathFile.getCanonicalPath();

            libgit2ExportFile(repositoryDirectory, objectId, fileAbsPath, exportPathFileAbsPath);
        } catch (Exception e) {
            throw new GitException(e);
        }

    }

    /**
     * Only a CONFLICTED file is accepted. Merge heads present means a merge, and their absence
     * means a rebase; an abort in the rebase path is rethrown naming the file.
     */
    public ConflictedRevisions getRevisionCausingConflict(File file) throws ConfigurationManagementException {
        InternalFileState fileState = getFileState(Collections.singleton(file)).get(file);
        if (fileState == null || fileState.getLocalStatus() != LocalStatus.CONFLICTED) {
            throw new GitException(GitResources.getString("exception.notConflicted", file.getAbsolutePath()));
        }

        try {
            List<ObjectId> mergeHeads = fGit.getRepository().readMergeHeads();
            if (mergeHeads != null) { // merging
                return getConflictedRevisionsForMerge();
            }
        } catch (Exception e) {
            throw new GitException(e);
        }
        try {
            return getConflictedRevisionsForRebase();
        } catch (ConfigurationManagementAbortException e) {
            throw new GitException(GitResources.getString("exception.conflict.missingRevision", file.getAbsolutePath()), e);
        }
    }

    /**
     * Theirs is the other merge head; the base is the merge base of that head and the current
     * branch head.
     */
    private ConflictedRevisions getConflictedRevisionsForMerge() throws ConfigurationManagementException {
        final Revision theirsRevision = toRevision(getMergeHead());
        final Revision baseRevision = getRevisionOfMergeBase();
        return new ConflictedRevisions() {
            public Revision getTheirsRevision() {
                return theirsRevision;
            }

            public Revision getBaseRevision() {
                return baseRevision;
            }
        };
    }

    /**
     * Theirs is read from REBASE_HEAD, and the base is the commit the branch manager reports for
     * HEAD.
     */
    private ConflictedRevisions getConflictedRevisionsForRebase() throws ConfigurationManagementException {
        final Revision theirsRevision = toRevision(getRebaseHead());
        final Revision baseRevision = toRevision(ObjectId.fromString(BranchAction.createBranchManagerFor(getGitActionSet()).getCommitForHead()));
        return new ConflictedRevisions() {
            public Revision getTheirsRevision() {
                return theirsRevision;
            }

            public Revision getBaseRevision() {
                return baseRevision;
            }
        };
    }

    /**
     * A RevWalk started from both heads with the MERGE_BASE filter yields a common ancestor first;
     * unrelated histories give null.
     */
    private Revision getRevisionOfMergeBase() throws ConfigurationManagementException {
        RevWalk walk = new RevWalk(fGit.getRepository());
        try {
            walk.markStart(walk.parseCommit(getMergeHead()));
            walk.markStart(walk.parseCommit(getCurrentBranchHead()));
            walk.setRevFilter(RevFilter.MERGE_BASE);

            RevCommit next = walk.next();
            return next == null ? null : new GitRevision(next);
        } catch (Exception e) {
            throw new GitException(e);
        }
    }

    /**
     * Reads MERGE_HEAD and removes the current branch head if it is listed, then returns the first
     * remaining id. A null list throws the localized exception.
     */
    private ObjectId getMergeHead() throws ConfigurationManagementException {
        List<ObjectId> mergeHeads;
        try {
            mergeHeads = fGit.getRepository().readMergeHeads();
        } catch (Exception e) {
            throw new GitException(e);
        }
        if (mergeHeads == null) {
            throw new GitException(GitResources.getString("exception.unableToDetermineConflictBranch"));
        }
        mergeHeads.remove(getCurrentBranchHead());
        return mergeHeads.iterator().next();
    }

    /**
     * Parses the id into a commit and wraps it as a GitRevision; any parse failure becomes a
     * GitException.
     */
    private Revision toRevision(ObjectId mergeHead) throws ConfigurationManagementException {
        RevWalk walk = new RevWalk(fGit.getRepository());
        try {
            RevCommit revCommit = walk.parseCommit(mergeHead);
            return new GitRevision(revCommit);
        } catch (Exception e) {
            throw new GitException(e);
        }
    }

    /**
     * REBASE_HEAD holds one commit id followed by a newline; the newline is stripped before
     * parsing.
     */
    private ObjectId getRebaseHead() throws ConfigurationManagementException {
        File rebaseHeadFile = new File(fGit.getRepository().getDirectory(), "REBASE_HEAD");
        String fileContents;
        try {
            fileContents = FileUtil.readFile(rebaseHeadFile);
            String objectIdAsString = fileContents.replaceAll("\n", "");
            return ObjectId.fromString(objectIdAsString);
        } catch (IOException e) {
            throw new GitException(e);
        }
    }

    /**
     * Resolves the current branch name to its commit through a new BranchManager.
     */
    private ObjectId getCurrentBranchHead() throws ConfigurationManagementException {
        final GitActionSet gitActionSet = getGitActionSet();
        final BranchManager branchManager = BranchAction.createBranchManagerFor(gitActionSet);
        ObjectId currentBranchId = branchManager.getCommitIdForBranch(branchManager.getCurrentBranch().getName());
        return currentBranchId;
    }

    /**
     * TreeWalk.forPath returns null when the path is absent from the revision's tree, which
     * becomes FileNotPresentInRevisionException; otherwise tree 0's object id is the blob id.
     */
    private ObjectId getFileHash(File file, GitRevision gitRevision) throws IOException, FileNotPresentInRevisionException {

        try (TreeWalk files = TreeWalk.forPath(fGit.getRepository(), fGitPathInfo.getRelativePath(file), gitRevision.getRevCommit().getTree())) {
            if (files == null) {
                throw new FileNotPresentInRevisionException(file, gitRevision);
            }
            return files.getObjectId(0);
        }
    }

    /**
     * Lists the commits that touch the file, where an empty relative path (the sandbox root) means
     * the full history. Each revision is then linked only to parents that are also in the list.
     * With C→B→A where only C and A touch the file, C's real parent B is not in the map, so C gets
     * no parent.
     */
    public Collection<Revision> listRevisions(File file) throws ConfigurationManagementException {
        Repository repository = fGit.getRepository();
        RevWalk walk = new RevWalk(repository);
        List<Revision> revisions = new ArrayList<Revision>();
        Map<RevCommit, GitRevision> revCommitGitRevisionMap = new HashMap<RevCommit, GitRevision>();
        try {
            LogCommand logCommand = fGit.log();
            final String relativePath = fGitPathInfo.getRelativePath(file);
            if (!relativePath.isEmpty()) {
                logCommand.addPath(relativePath);
            }
            Iterable<RevCommit> commits = logCommand.call();
            for (RevCommit currentCommit : commits) {
                GitRevision revision = new GitRevision(currentCommit);
                revisions.add(revision);
                revCommitGitRevisionMap.put(currentCommit, revision);
            }

            for (RevCommit revCommit : revCommitGitRevisionMap.keySet()) {
                // Reparsing in a separate walk gives each commit's actual parents; lookups across
                // walks work because commits compare by object id.
                RevCommit aCommit = walk.parseCommit(revCommit);
                RevCommit[] parents = aCommit.getParents();
                if (parents == null) {
                    continue;
                }
                GitRevision currentRevision = revCommitGitRevisionMap.get(aCommit);
                for (RevCommit parent : parents) {
                    GitRevision parentRevision = revCommitGitRevisionMap.get(parent);
                    if (parentRevision == null) {
                        continue;
                    }
                    currentRevision.addParent(parentRevision);
                }
            }
            return revisions;
        } catch (Exception e) {
            throw new GitException(e);
        }
    }

    /**
     * Takes a fresh status snapshot on every call, so repeated calls each rerun the repository
     * status.
     */
    public Map<File, InternalFileState> getFileState(Collection<File> files) throws ConfigurationManagementException {
        final StatusConverter status = generateStatus();
        return getFileState(files, status);
    }

    /**
     * Classifies all files against one shared snapshot, so the ignore caches built while
     * classifying carry over between files.
     */
    private Map<File, InternalFileState> getFileState(Collection<File> files, final StatusConverter status) throws ConfigurationManagementException {
        return ListTransformer.generateMap(files, new Transformer<File, InternalFileState, ConfigurationManagementException>() {
            public InternalFileState transform(File file) throws ConfigurationManagementException {
                return status.getStatus(file);
            }
        });
    }

    /**
     * Any status other than NOT_UNDER_CM counts as stored, including IGNORED and EXTERNAL; a null
     * state counts as not stored.
     */
    public Map<File, Boolean> isStored(Collection<File> files) throws ConfigurationManagementException {
        final Map<File, InternalFileState> fileState = getFileState(files);
        final Map<File, Boolean> results = new HashMap<File, Boolean>();

        for (File oneFile : files) {

            final InternalFileState internalFileState = fileState.get(oneFile);
            final LocalStatus status = internalFileState == null ? null : internalFileState.getLocalStatus();

            results.put(oneFile, status != null && status != LocalStatus.NOT_UNDER_CM);
        }
        return results;
    }

    /**
     * Only ".git" is excluded; getStateForAllKnownFilesRecursively uses this list in its disk
     * walk.
     */
    public Collection<String> getForbiddenFileNames() {
        final Collection<String> result = new ArrayList<String>();
        result.add(".git");
        return result;
    }

    /**
     * An existing file is staged as resolved and a deleted one is removed from the index, then
     * branch listeners are notified.
     */
    public void resolveConflict(File file) throws ConfigurationManagementException {
        if (file.exists()) {
            runGitAdd(Collections.singleton(file));
        } else {
            runGitRemove(Collections.singleton(file));
        }
        fStatusChangeBroadcaster.fireBranchStatusChangeEvent();
    }

    /**
     * Closes the branch action, then the repository, then disposes the detector.
     */
    @Override
    public void disconnect() throws ConfigurationManagementException {
        fBranchManagementAction.close();
        fGit.getRepository().close();
        fExternalChangeDetector.dispose();
    }

    @Override
    public void close() throws Exception {
        disconnect();
    }

    /**
     * An empty commit is allowed after a resolved merge, or when some submodule's HEAD differs
     * from its recorded commit (REV_CHECKED_OUT).
     */
    public boolean canCommitEmpty() {
        return (fGit.getRepository().getRepositoryState() == RepositoryState.MERGING_RESOLVED) || areAnyGitSubmodulesCheckedOut();
    }

    public boolean supportsPartialStatusCaching() {
        return false;
    }

    /**
     * A failure while listing submodules is treated as none checked out.
     */
    private boolean areAnyGitSubmodulesCheckedOut() {
        try {
            BasicSubmoduleManager basicSubmoduleManager = new BasicSubmoduleManager(fGit);
            for (Submodule submodule : basicSubmoduleManager.listSubModules()) {
                if (submodule.getStatus().getType().equals(SubmoduleStatusType.REV_CHECKED_OUT)) {
                    return true;
                }
            }
            return false;
        } catch (ConfigurationManagementException e) {
            return false;
        }
    }

    /**
     * Maps a directory that contains a .git entry to itself and anything else to null, which is
     * how nested sandboxes are picked out.
     */
    private class GitSbxExtractor implements SafeTransformer<File, File>{
        public File transform(File file) {
            return file.isDirectory()
                    && new File(file, ".git").exists() ? file : null;
        }
    }
    
    /**
     * Copies the template .gitattributes and .gitignore from the application's auxiliary folder
     * only when missing, leaving existing files untouched. Only the files written are returned,
     * and the first IOException aborts the rest.
     */
    public Collection<File> writeAuxFiles() throws ConfigurationManagementException {
        Collection<File> auxFiles = new ArrayList<File>();
        File auxFileAbsPath = new File(Matlab.matlabRoot(), "toolbox/shared/cmlink/git/auxiliary_files");
        try {
            File gitAttributesFile = new File(fGitPathInfo.getSandboxRoot(), ".gitattributes");
            if (!gitAttributesFile.isFile()){
                FileUtil.copy(new File(auxFileAbsPath, "mwgitattributes"), gitAttributesFile);
                auxFiles.add(gitAttributesFile);
            }
            File gitIgnoreFile = new File(fGitPathInfo.getSandboxRoot(), ".gitignore");
            if (!gitIgnoreFile.isFile()){
                FileUtil.copy(new File(auxFileAbsPath, "mwgitignore"), gitIgnoreFile);
                auxFiles.add(gitIgnoreFile);
            }

            return auxFiles;
        } catch (IOException e) {
            throw new GitException(e);
        }

    }

    /**
     * The native call derives the message from the .git directory path.
     */
    public String getInitialCheckinMessage() {

        return libgit2GetInitialCheckinMessage(fGit.getRepository().getDirectory().toString());

    }

    private native void libgit2UncheckoutFiles(String repositoryDirectory, String[] filesNeededToUncheckout);

    private native void libgit2ExportFile(String repositoryDirectory, String objectHash, String absPath, String exportPathFileAbsPath);

    private native String libgit2GetInitialCheckinMessage(String repositoryDirectory);

    /**
     * Turns a File into the string given to JGit path arguments; the conversion may throw
     * IOException.
     */
    private interface FilePattern {
        String asString() throws IOException;
    }

    private class RegularFilePattern implements FilePattern {
        private final File fFile;

        RegularFilePattern(File file) {
            fFile = file;
        }

        public String asString() throws IOException {
            return fGitPathInfo.getRelativePath(fFile);
        }
    }

    private class DirectoryFilePattern implements FilePattern {
        private final File fFile;

        DirectoryFilePattern(File file) {
            fFile = file;
        }

        public String asString() throws IOException {
            return fGitPathInfo.getRelativePath(fFile);
        }
    }

    /**
     * The progress monitor is captured once, at construction. After cancellation every path is
     * rejected, so the walk stops going deeper.
     */
    private class CancellableFileFilter implements FileFilter {

        private final FileFilter fDelegate;
        private final ProgressMonitor fProgressMonitor = getProgressMonitor();

        CancellableFileFilter(FileFilter fileFilter){
            fDelegate = fileFilter;
        }

        public boolean accept(File pathname) {
            return !fProgressMonitor.isCancelled() && fDelegate.accept(pathname);
        }
    }

    private class StatusConverter {

        /**
         * All path collections are absolute Files built from one snapshot, so membership checks
         * compare against files resolved the same way.
         */
        private final Collection<File> fAdded;
        private final Collection<File> fModified;
        private final Map<File, FileProperty> fConflicted;
        private final Collection<File> fUnTracked;
        private final Collection<File> fRemoved;
        private final Collection<File> fMissing;
        // Grows as files below ignored folders are found in isIgnored
        private final Collection<File> fIgnored;
        private final Collection<File> fSubModules;
        private final Collection<File> fNotIgnoredDirectories = new HashSet<File>();
        /**
         * Seeded in the constructor and extended by isIgnored with paths found beneath a nested
         * sandbox.
         */
        private final Collection<File> fInternalGitFolders; // nested git sandboxes among the removed or untracked files

        /**
         * JGit's changed (index differs from HEAD) and modified (work tree differs from index)
         * sets are merged into one MODIFIED set.
         */
        private StatusConverter(Status status, Map<String, SubmoduleStatus> modules) {
            fSubModules = convertToFiles(modules.keySet());
            fAdded = convertToFiles(status.getAdded());
            fModified = convertToFiles(status.getModified());
            fModified.addAll(convertToFiles(status.getChanged()));
            fConflicted = convertToFilePropertyMap(status.getConflictingStageState());
            fUnTracked = convertToFiles(status.getUntracked());
            fRemoved = convertToFiles(status.getRemoved());
            fMissing = convertToFiles(status.getMissing());
            fIgnored = convertToFiles(status.getIgnoredNotInIndex());
            fInternalGitFolders = locateInternalGitSandboxes(fRemoved, fUnTracked);
        }

        private Collection<File> locateInternalGitSandboxes(Collection<File> deleted, Collection<File> untracked) {
            Collection<File> result = new HashSet<File>();
            GitSbxExtractor gitSandboxTransformer = new GitSbxExtractor();
            result.addAll(ListTransformer.transform(deleted, gitSandboxTransformer));
            result.addAll(ListTransformer.transform(untracked, gitSandboxTransformer));
            return result;
        }

        /**
         * Paths in or under a submodule are EXTERNAL. For non-directories the first matching set
         * wins, in the order ADDED, MODIFIED, CONFLICTED, DELETED, NOT_UNDER_CM, MISSING, so a
         * newly staged file edited again reports ADDED. The ignore check follows; then an existing
         * file is UNMODIFIED, and directories or absent paths are NOT_UNDER_CM.
         */
        private InternalFileState getStatus(File file) throws ConfigurationManagementAbortException {
            assertNotCancelled();

            if (fSubModules.contains(file)) {
                return getFileStateFor(EXTERNAL);
            }

            for (File submodule : fSubModules) {
                // The appended separator keeps a sibling such as "ext2" from matching submodule
                // "ext".
                if (file.getAbsolutePath().startsWith(submodule.getAbsolutePath() + File.separator)) {
                    return getFileStateFor(EXTERNAL);
                }
            }

            if (!file.isDirectory()) {
                if (fAdded.contains(file)) {
                    return getFileStateFor(ADDED);
                }
                if (fModified.contains(file)) {
                    return getFileStateFor(MODIFIED);
                }
                if (fConflicted.containsKey(file)) {
                    final FileProperty fileProperty = fConflicted.get(file);
                    return getFileStateFor(CONFLICTED, fileProperty);
                }
                if (fRemoved.contains(file)) {
                    // A file removed from the index and absent from disk carries NOT_ON_DISK; one
                    // kept on disk, as after a cached removal, is plain DELETED.
                    if (!file.exists()) {
                        return getFileStateFor(DELETED, FilePropertySet.NOT_ON_DISK);
                    } else {
                        return getFileStateFor(DELETED);
                    }
                }
                if (fUnTracked.contains(file)) {
                    return getFileStateFor(NOT_UNDER_CM);
                }
                if (fMissing.contains(file)) {
                    return getFileStateFor(MISSING);
                }
            }

            if (isIgnored(file)) {
                return getFileStateFor(IGNORED);
            }

            if (!(!file.exists() || file.isDirectory())) {
                return getFileStateFor(UNMODIFIED);
            }

            return getFileStateFor(NOT_UNDER_CM);
        }

        /**
         * Builds a state carrying the single given property, such as the conflict property or
         * NOT_ON_DISK.
         */
        private InternalFileState getFileStateFor(LocalStatus status, FileProperty conflictProperty) {
            return new ImmutableFileState(status, null, false, new FileProperty[]{conflictProperty});
        }

        private InternalFileState getFileStateFor(LocalStatus status) {
            return new ImmutableFileState(status, null, false, new FileProperty[0]);
        }

        /**
         * Walks up toward the sandbox root and caches what it learns. Suppose /s/a is ignored and
         * /s/a/b/c.m is checked: parent /s/a/b is not in fIgnored, but at the next step its parent
         * /s/a is, so /s/a/b is added to fIgnored and true is returned. A later check of
         * /s/a/b/d.m then matches on its first step. Folders passed on the way to a known
         * not-ignored folder, or to the root, are recorded as not ignored.
         */
        private boolean isIgnored(File file) throws ConfigurationManagementAbortException {
            if (fIgnored.contains(file)) {
                return true;
            }
            File sandboxRoot = fGit.getRepository().getDirectory().getParentFile();
            Collection<File> visitedParents = new ArrayList<File>();
            for (File fileOrParent = file; fileOrParent != null && !fileOrParent.equals(sandboxRoot); fileOrParent = fileOrParent.getParentFile()) {
                assertNotCancelled();

                File parent = fileOrParent.getParentFile();
                if (fNotIgnoredDirectories.contains(parent)) {
                    // Parent is known not to be ignored, so neither are the folders visited so far
                    fNotIgnoredDirectories.addAll(visitedParents);
                    return false;
                } else {
                    visitedParents.add(parent);
                }
                if (fIgnored.contains(parent)) {
                    fIgnored.add(fileOrParent);
                    return true;
                }
                if (fInternalGitFolders.contains(parent)) {
                    fInternalGitFolders.add(fileOrParent);
                    return true;
                }
            }
            fNotIgnoredDirectories.addAll(visitedParents);
            return false;
        }
    }

    /**
     * Rejects ignored paths, so the disk walk does not descend into them; a cancellation during
     * the check also rejects the path.
     */
    private class SkipIgnoredFilesFilter implements FileFilter {
        private final StatusConverter iStatusConverter;

        private SkipIgnoredFilesFilter(StatusConverter statusConverter) {
            iStatusConverter = statusConverter;
        }

        public boolean accept(File pathname) {
            try {
                return !iStatusConverter.isIgnored(pathname);
            } catch (ConfigurationManagementAbortException ignored) {
                return false;
            }
        }
    }

}

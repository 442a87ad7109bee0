/*
 * Runs remote Git work end to end against bare repositories made by the git command line under a
 * temporary root. Before each test, a shared bare remote is seeded with one commit on both main
 * and Feature. Tests then drive the registered factory's adapters and repositories, their
 * generated widgets and their Swing dialogs. Work that opens a dialog runs through an inBackground
 * future while the test thread finds and operates the dialog, then waits at most TIMEOUT_SECONDS
 * on the future. Tests looping over BOTH_PATHS set the RemoteOperationsUseLibGit2 preference
 * before each pass, and the After method puts it back to true.
 */
package com.mathworks.cmlink.implementations.git;

import com.github.standin.GitHubApiServer;
import com.mathworks.cmlink.Dialogs;
import com.mathworks.cmlink.Sandboxes;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.ProgressIndicator;
import com.mathworks.cmlink.api.RepositorySupportedFeature;
import com.mathworks.cmlink.creation.api.RepositoryLocation;
import com.mathworks.cmlink.creation.api.RepositoryLocationCreatorFactory;
import com.mathworks.cmlink.creation.implementations.file.GitFileRepositoryLocationCreatorFactory;
import com.mathworks.cmlink.creation.registration.OsgiRepositoryLocationCreationFactoryProvider;
import com.mathworks.cmlink.implementations.git.authentication.GitAuthenticationDialog;
import com.mathworks.cmlink.implementations.git.exception.refupdates.RemoteRefUpdateExceptionGenerator;
import com.mathworks.cmlink.implementations.git.feature.RemoteOperationsUseLibGit2;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.cmlink.management.jni.CMAdapterJNIFacade;
import com.mathworks.cmlink.management.jni.widget.CMLabelDefinition;
import com.mathworks.cmlink.management.jni.widget.CMWidgetDefinition;
import com.mathworks.cmlink.util.interactor.NullApplicationInteractor;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;
import com.mathworks.cmlink.util.internalapi.InternalCMRepository;
import com.mathworks.cmlink.util.resources.CMUtilResources;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.transport.RemoteRefUpdate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static com.mathworks.cmlink.Dialogs.inBackground;
import static com.mathworks.cmlink.Dialogs.type;
import static com.mathworks.cmlink.Sandboxes.git;
import static com.mathworks.cmlink.Sandboxes.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Clone, convert, create, push/fetch/pull, branch labels, URL validation and credentials through the registry's
 * Git factory, with bare remotes made by the git command line; dialogs are driven through their own components.
 */
public class GitRemoteTest {
    /**
     * Each looping test runs the libgit2 path first and the JGit path second, so the preference is
     * false when the loop ends.
     */
    private static final boolean[] BOTH_PATHS = {true, false};
    /**
     * One bound for every future and dialog wait: 60 seconds, passed to Dialogs as 60 * 1000 =
     * 60000 milliseconds.
     */
    private static final long TIMEOUT_SECONDS = 60;
    private static final Dialogs UI = new Dialogs(TIMEOUT_SECONDS * 1000, false, false);

    /**
     * A one-element array so the anonymous indicator can write to it; it keeps the highest
     * percentage reported by any operation in the test, starting from 0.
     */
    private final double[] fMostProgress = {0};
    /**
     * Every adapter and repository in these tests gets this interactor, so progress from any
     * clone, push, fetch or pull feeds fMostProgress; messages are ignored.
     */
    private final NullApplicationInteractor fInteractor = new NullApplicationInteractor() {
        public ProgressIndicator getProgressIndicator() {
            return new ProgressIndicator() {
                public void setProgress(double percentComplete) {
                    // Taking the maximum means a later smaller report, such as a new phase
                    // starting over at 0, never lowers the recorded peak.
                    fMostProgress[0] = Math.max(fMostProgress[0], percentComplete);
                }

                public void setCurrentMessage(String message) {
                }
            };
        }
    };
    private InternalCMAdapterFactory fFactory;
    private File fRoot;
    private File fRemote;

    @Before
    public void makeRemote() throws Exception {
        // The factory is looked up by class name in the registry, so the tests use the registered
        // one rather than a new instance.
        fFactory = Sandboxes.registered(GitAdapterFactory.class.getName());
        fRoot = Files.createTempDirectory("Git Remotes").toFile().getCanonicalFile();
        fRemote = new File(fRoot, "Shared Remote.git");
        // The bare remote's default branch is main, so clones check out main tracking origin/main.
        git(fRoot, "init", "-q", "--bare", "-b", "main", fRemote.getPath());
        // The seed clone pushes its one commit as main and again as Feature, so the remote starts
        // with two branches at the same commit.
        File seed = cloneWithCommandLine("Seed");
        commit(seed, "Seed.m", 1);
        git(seed, "push", "-q", "origin", "main");
        git(seed, "push", "-q", "origin", "main:Feature");
    }

    @After
    public void restorePreference() {
        // Tests leave the preference at whatever their last pass set; this puts the native path
        // back for the next test.
        new RemoteOperationsUseLibGit2().setValue(true);
    }

    private File cloneWithCommandLine(String name) throws Exception {
        // The clone's origin is the shared remote, which push, fetch and pull buttons then talk
        // to.
        git(fRoot, "clone", "-q", fRemote.getPath(), name);
        return new File(fRoot, name);
    }

    // A commit of that many new files, so that JGit reports work counts past 100.
    private static void commit(File sandbox, String name, int files) throws Exception {
        // Names put the index first; for example, files = 120 with name "One true.m" gives "0 One
        // true.m" through "119 One true.m". Each file holds name plus index, so every file is new
        // and distinct.
        for (int i = 0; i < files; i++) {
            write(sandbox, i + " " + name, name + i);
        }
        // add -A stages every untracked file in the sandbox, not only the ones just written.
        git(sandbox, "add", "-A");
        git(sandbox, "commit", "-q", "-m", name);
    }

    /**
     * Each call connects a fresh adapter with the shared interactor; callers disconnect it when
     * done.
     */
    private InternalCMAdapter adapter(File sandbox) throws Exception {
        InternalCMAdapter adapter = fFactory.getAdapterForThisSandboxDir(sandbox, fInteractor);
        adapter.connect();
        return adapter;
    }

    // Presses the button as the start's run-widget does.
    private void press(File sandbox, String name) throws Exception {
        InternalCMAdapter adapter = adapter(sandbox);
        try {
            // Runs the first widget definition whose name matches. An exception from run, such as
            // a refused push, propagates to the caller.
            for (Object widget : new CMAdapterJNIFacade(adapter).generateWidgets()) {
                if (widget instanceof CMWidgetDefinition && ((CMWidgetDefinition) widget).getName().equals(name)) {
                    ((CMWidgetDefinition) widget).run();
                    return;
                }
            }
            // Reached only when no generated widget has that name.
            fail("no button " + name);
        } finally {
            // Disconnects even when the button throws, so assertPushRefused does not leave an
            // adapter connected.
            adapter.disconnect();
        }
    }

    private List<String> labels(File sandbox) throws Exception {
        InternalCMAdapter adapter = adapter(sandbox);
        List<String> labels = new ArrayList<String>();
        // Label texts keep the facade's generation order; the label test reads index 2 as the
        // position against the tracking branch.
        for (Object widget : new CMAdapterJNIFacade(adapter).generateWidgets()) {
            if (widget instanceof CMLabelDefinition) {
                labels.add(((CMLabelDefinition) widget).getText());
            }
        }
        adapter.disconnect();
        return labels;
    }

    @Test
    public void clonesAllBranchesTrackingOriginAndConvertsAPlainFolderOnBothPaths() throws Exception {
        for (boolean libGit2 : BOTH_PATHS) {
            new RemoteOperationsUseLibGit2().setValue(libGit2);
            File sandbox = new File(fRoot, "My Clone " + libGit2);
            fFactory.getRepository(fInteractor).retrieveSandboxFromRepository((libGit2 ? "" : "file://") + fRemote.getPath(), sandbox);
            assertTrue(fFactory.isDirSandboxForThisAdapter(sandbox));
            // branch.main.merge equal to refs/heads/main shows the clone's main tracks the remote
            // main.
            assertEquals("refs/heads/main", git(sandbox, "config", "branch.main.merge"));
            // origin/Feature among the remote branches shows every branch was fetched, not only
            // the checked-out one.
            assertTrue(git(sandbox, "branch", "-r").contains("origin/Feature"));
        }
        InternalCMRepository repository = fFactory.getRepository(fInteractor);
        File folder = new File(fRoot, "Plain Folder");
        folder.mkdirs();
        write(folder, "Script.m", "s");
        // Conversion runs once after the loop, so it uses the JGit setting the last pass left.
        assertTrue(repository.isFeatureSupported(RepositorySupportedFeature.CONVERT_FOLDER_TO_SANDBOX));
        repository.convertFolderToSandbox(folder);
        assertTrue(fFactory.isDirSandboxForThisAdapter(folder));
    }

    @Test
    public void fileCreatorMakesABareRepositoryInTheChosenEmptyFolderAndRefusesAFullOne() throws Exception {
        RepositoryLocationCreatorFactory factory = null;
        // Keeps the last "Git" provider that is a GitFileRepositoryLocationCreatorFactory; if
        // there is none, factory stays null.
        for (RepositoryLocationCreatorFactory each : OsgiRepositoryLocationCreationFactoryProvider.getInstance().listProviders("Git")) {
            factory = each instanceof GitFileRepositoryLocationCreatorFactory ? each : factory;
        }
        File empty = new File(fRoot, "New Repo");
        empty.mkdirs();
        // The created location's specifier must be the chosen folder's path, and git must then
        // report that folder as bare.
        assertEquals(empty.getPath(), choose(factory, empty).get(TIMEOUT_SECONDS, TimeUnit.SECONDS).getSourceControlSpecifier());
        assertEquals("true", git(empty, "rev-parse", "--is-bare-repository"));
        try {
            // fRemote already holds a bare repository, so it is not empty; the refusal reaches the
            // future as an ExecutionException whose cause carries the folderNotEmpty text.
            choose(factory, fRemote).get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
            fail("a folder that is not empty must be refused");
        } catch (ExecutionException exception) {
            assertEquals(CMUtilResources.getString("repository.creation.error.folderNotEmpty"), exception.getCause().getMessage());
        }
    }

    // Creates through the folder chooser, typing the folder into its name field and pressing Open.
    private Future<RepositoryLocation> choose(RepositoryLocationCreatorFactory factory, File folder) throws Exception {
        // create runs in the background because it waits on the chooser; the test thread then
        // waits for a window holding a JFileChooser.
        Future<RepositoryLocation> created = inBackground(factory.produce(fInteractor)::create);
        Window dialog = UI.window(w -> UI.search(w, JFileChooser.class, c -> true) != null);
        // The predicate accepts any JTextField, so the first one found receives the full path.
        type(UI.find(dialog, JTextField.class, field -> true), folder.getPath());
        UI.click(dialog, "Open");
        return created;
    }

    @Test
    public void pushesFetchesAndPullsThroughTheButtonsAndReportsARejectedPushOnBothPaths() throws Exception {
        File one = cloneWithCommandLine("Clone One");
        File two = cloneWithCommandLine("Clone Two");
        // Per pass: one pushes; two fetches, so its own new commit is not based on the remote head
        // and its push must be refused as non-fast-forward. Two then pulls and pushes, one pulls,
        // and both heads match. One's second push has nothing new, so it is refused as up to date.
        for (boolean libGit2 : BOTH_PATHS) {
            new RemoteOperationsUseLibGit2().setValue(libGit2);
            // 120 files make JGit's work counts pass 100, which the progress check after the loop
            // relies on.
            commit(one, "One " + libGit2 + ".m", 120);
            press(one, "Push");
            assertEquals(git(one, "rev-parse", "HEAD"), git(fRemote, "rev-parse", "main"));

            commit(two, "Two " + libGit2 + ".m", 1);
            press(two, "Fetch");
            // Fetch moves only two's origin/main to one's commit; two's HEAD keeps its own commit.
            assertEquals(git(one, "rev-parse", "HEAD"), git(two, "rev-parse", "origin/main"));
            assertPushRefused(two, "exception.push.rejectedNonFastForward");
            press(two, "Pull");
            // The first file of one's commit appearing in two's working tree shows the pull merged
            // it.
            assertTrue(new File(two, "0 One " + libGit2 + ".m").exists());
            press(two, "Push");
            press(one, "Pull");
            assertEquals(git(two, "rev-parse", "HEAD"), git(one, "rev-parse", "HEAD"));
            assertPushRefused(one, "exception.push.upToDate");
        }
        // Checked once after both passes: the peak over every operation must be above 0 and never
        // past 100 despite counts over 100.
        assertTrue("progress " + fMostProgress[0], fMostProgress[0] > 0 && fMostProgress[0] <= 100);
        try (Git git = Git.open(one)) {
            // In JGit a RemoteRefUpdate that was never pushed has status NOT_ATTEMPTED; the
            // generator must still give a message starting with the generic push-failed text.
            RemoteRefUpdate notAttempted = new RemoteRefUpdate(git.getRepository(), "HEAD", "refs/heads/main", false, null, null);
            assertTrue(new RemoteRefUpdateExceptionGenerator().generate(notAttempted).getMessage().startsWith(GitResources.getString("exception.push.failed")));
        }
    }

    private void assertPushRefused(File sandbox, String key) throws Exception {
        try {
            press(sandbox, "Push");
            fail("the push must be refused: " + key);
        } catch (ConfigurationManagementException exception) {
            // contains rather than equals, so the message may carry more text around the resource
            // string; the exception's own message is the assertion text, so a wrong refusal shows
            // what was said.
            assertTrue(exception.getMessage(), exception.getMessage().contains(GitResources.getString(key)));
        }
    }

    @Test
    public void labelsShowBranchStateAndPositionAgainstTheTrackingBranch() throws Exception {
        File sandbox = cloneWithCommandLine("Labelled");
        // A fresh clone of main sits at the remote's commit, hence "Same as".
        assertEquals(Arrays.asList("Branch: main", "Status: Normal", "Same as origin/main"), labels(sandbox));
        commit(sandbox, "Ahead.m", 1);
        // A local commit not yet pushed puts main one ahead.
        assertEquals("Ahead of origin/main", labels(sandbox).get(2));
        git(sandbox, "push", "-q", "origin", "main");
        // After pushing, resetting main back one commit leaves origin/main one ahead, so main is
        // behind.
        git(sandbox, "reset", "-q", "--hard", "HEAD~1");
        assertEquals("Behind origin/main", labels(sandbox).get(2));
        // Deleting refs/heads/main leaves HEAD naming a branch with no commit.
        git(sandbox, "update-ref", "-d", "refs/heads/main");
        assertEquals("No commits", labels(sandbox).get(2));
    }

    @Test
    public void validateAcceptsAReachableRemoteAndRefusesAMissingOneOnBothPaths() throws Exception {
        for (boolean libGit2 : BOTH_PATHS) {
            new RemoteOperationsUseLibGit2().setValue(libGit2);
            InternalCMRepository repository = fFactory.getRepository(fInteractor);
            // browseForRepositoryPath waits on its dialog, so it runs in the background; the
            // future's value is the chosen path.
            Future<String> chosen = inBackground(() -> repository.browseForRepositoryPath(fRemote.getPath(), null));
            Window dialog = UI.window("RepositoryPathSelectorDialog");
            UI.click(dialog, "repoBrowser.validation.validateButton");
            String valid = CMUtilResources.getString("ui.repoBrowser.validation.validPath");
            // find succeeds only when a showing label holds the valid-path text.
            UI.find(dialog, JLabel.class, label -> label.isShowing() && valid.equals(label.getText()));

            JComboBox<?> editor = UI.find(dialog, JComboBox.class, box -> box.isEditable());
            // The editable combo box's editor receives the path of a folder that does not exist.
            type((JTextComponent) editor.getEditor().getEditorComponent(), new File(fRoot, "Missing.git").getPath());
            UI.click(dialog, "repoBrowser.validation.validateButton");
            String invalid = CMUtilResources.getString("ui.repoBrowser.validation.invalidPath");
            UI.find(dialog, JLabel.class, label -> label.isShowing() && invalid.equals(label.getText()));
            UI.click(dialog, "repoBrowser.cancelButton");
            // Cancel closes the dialog without a choice, so the future gives null.
            assertNull(chosen.get(TIMEOUT_SECONDS, TimeUnit.SECONDS));
        }
    }

    @Test
    public void credentialsTypedInTheDialogLetACloneOverHttpThroughAndCancelStopsItOnBothPaths() throws Exception {
        File served = new File(fRoot, "served");
        // The remote is copied bare to served/Demo.git, which the HTTP server started below serves
        // as "Demo".
        git(fRoot, "clone", "-q", "--bare", fRemote.getPath(), new File(served, "Demo.git").getPath());
        GitHubApiServer server = GitHubApiServer.start(served, 0);
        try {
            for (boolean libGit2 : BOTH_PATHS) {
                new RemoteOperationsUseLibGit2().setValue(libGit2);
                // Answering OK lets the clone finish; the seed's first file in the checkout shows
                // it completed.
                Future<?> clone = cloneAnswering(server, "Over Http " + libGit2, "OkButton");
                clone.get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
                assertTrue(new File(fRoot, "Over Http " + libGit2 + "/0 Seed.m").exists());
                try {
                    // Cancelling the login must fail the clone, which arrives as an
                    // ExecutionException with a ConfigurationManagementException cause.
                    cloneAnswering(server, "Cancelled " + libGit2, "CancelButton").get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
                    fail("a cancelled login must stop the clone");
                } catch (ExecutionException exception) {
                    assertTrue(exception.getCause() instanceof ConfigurationManagementException);
                }
            }
        } finally {
            // The server is stopped even when a pass fails.
            server.stop();
        }
    }

    @Test
    public void updatePullsOverHttpAskingForTheLoginOnceOnBothPaths() throws Exception {
        File served = new File(fRoot, "served");
        git(fRoot, "clone", "-q", "--bare", fRemote.getPath(), new File(served, "Demo.git").getPath());
        // The seed clone comes from the file remote, but its pushes below go straight to
        // served/Demo.git.
        File seed = cloneWithCommandLine("Seed Clone");
        GitHubApiServer server = GitHubApiServer.start(served, 0);
        try {
            for (boolean libGit2 : BOTH_PATHS) {
                new RemoteOperationsUseLibGit2().setValue(libGit2);
                File clone = new File(fRoot, "Pulled " + libGit2);
                cloneAnswering(server, clone.getName(), "OkButton").get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
                commit(seed, "Seed " + libGit2 + ".m", 1);
                // This puts a new commit in the served repository that the HTTP clone does not
                // have yet.
                git(seed, "push", "-q", new File(served, "Demo.git").getPath(), "main");
                // update runs in the background because it opens the login dialog; it connects and
                // disconnects its own adapter.
                Future<?> update = inBackground(() -> {
                    InternalCMAdapter adapter = adapter(clone);
                    adapter.update(clone);
                    adapter.disconnect();
                    return null;
                });
                // Exactly one login is answered for the update, matching the test's demand that
                // the login is asked once.
                logIn("OkButton");
                update.get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
                // The clone's HEAD equal to the seed's new commit shows the update pulled over
                // HTTP.
                assertEquals(git(seed, "rev-parse", "HEAD"), git(clone, "rev-parse", "HEAD"));
            }
        } finally {
            server.stop();
        }
    }

    private Future<?> cloneAnswering(GitHubApiServer server, String name, String button) throws Exception {
        InternalCMRepository repository = fFactory.getRepository(fInteractor);
        // The clone starts in the background because it waits on the login dialog. logIn answers
        // that dialog on the test thread, and the future is returned unawaited so each caller
        // chooses how to wait.
        Future<?> clone = inBackground(() -> {
            repository.retrieveSandboxFromRepository(server.getGitUrl("Demo"), new File(fRoot, name));
            return null;
        });
        logIn(button);
        return clone;
    }

    private void logIn(String button) throws Exception {
        // The dialog is found by its NAME and its fields by component name: the string field takes
        // the user and the char-array field takes the password.
        Window dialog = UI.window(GitAuthenticationDialog.NAME);
        type(UI.find(dialog, JTextField.class, "StringEntryWidget"), "Alice");
        type(UI.find(dialog, JTextField.class, "CharArrayEntryWidget"), "secret");
        UI.click(dialog, button);
    }
}

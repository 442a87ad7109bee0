/*
 * Drives the Git adapter's Remotes, Branches, Manage Stashes and Submodules dialogs end to end,
 * each test against a fresh sandbox. A test first builds its repository state with the git command
 * line. It then opens a dialog by running the widget definition of that name from a JNI facade
 * over the connected adapter, and works the dialog's Swing components through the shared Dialogs
 * helper. Each outcome is checked with git again, waited for with UI.await. makeSandbox creates
 * and connects the sandbox; closeWindows disposes every window, sets both feature flags back to
 * true and disconnects.
 */
package com.mathworks.cmlink.implementations.git;

import com.mathworks.cmlink.Dialogs;
import com.mathworks.cmlink.Sandboxes;
import com.mathworks.cmlink.implementations.git.branch.BranchPointer;
import com.mathworks.cmlink.implementations.git.feature.PreferCommandLineGit;
import com.mathworks.cmlink.implementations.git.feature.RemoteOperationsUseLibGit2;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.cmlink.implementations.git.task.GitExecutor;
import com.mathworks.cmlink.implementations.git.ui.BranchBrowser;
import com.mathworks.cmlink.implementations.git.ui.BranchCreationWidget;
import com.mathworks.cmlink.implementations.git.ui.BranchSelectorWidget;
import com.mathworks.cmlink.implementations.git.ui.CurrentBranchWidget;
import com.mathworks.cmlink.implementations.git.ui.GitRepositorySelectorWidget;
import com.mathworks.cmlink.implementations.git.ui.branchcontrol.implementations.ConfirmingDeleteBranchControl;
import com.mathworks.cmlink.implementations.git.ui.branchcontrol.implementations.DeleteBranchControl;
import com.mathworks.cmlink.implementations.git.ui.branchcontrol.implementations.MergeBranchControl;
import com.mathworks.cmlink.implementations.git.ui.branchcontrol.implementations.SwitchBranchControl;
import com.mathworks.cmlink.implementations.git.ui.branchcontrol.implementations.TrackingBranchProvidingSwitchControl;
import com.mathworks.cmlink.implementations.git.ui.patch.tree.CommitDiffTree;
import com.mathworks.cmlink.implementations.git.ui.submodule.list.SubmoduleListControlsEnclosure;
import com.mathworks.cmlink.implementations.git.ui.submodule.selected.SelectedSubmoduleView;
import com.mathworks.cmlink.implementations.git.ui.submodule.selected.SubmoduleBranchManagementButton;
import com.mathworks.cmlink.implementations.git.ui.submodule.selected.SubmoduleFetchButton;
import com.mathworks.cmlink.implementations.git.ui.submodule.selected.SubmodulePushButton;
import com.mathworks.cmlink.implementations.git.ui.submodule.selected.SubmoduleUpdateButton;
import com.mathworks.cmlink.implementations.git.ui.submodule.specification.PathEditor;
import com.mathworks.cmlink.management.jni.CMAdapterJNIFacade;
import com.mathworks.cmlink.management.jni.widget.CMWidgetDefinition;
import com.mathworks.cmlink.util.history.RepositoryPathHistoryProvider;
import com.mathworks.cmlink.util.interactor.NullApplicationInteractor;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static com.mathworks.cmlink.Dialogs.nameOrText;
import static com.mathworks.cmlink.Dialogs.type;
import static com.mathworks.cmlink.Sandboxes.read;
import static com.mathworks.cmlink.Sandboxes.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The Git dialogs, each opened by pressing the adapter's button as MATLAB does (the widgets of the JNI facade) and
 * driven through its own components on the display; the git command line checks the repository after.
 */
public class GitDialogsTest {
    /**
     * Sixty seconds, used both as the Dialogs wait limit and as the limit on the executor wait in
     * branchAction.
     */
    private static final long TIMEOUT_MS = 60000;
    /**
     * One instance serves every test and the static helpers, so all waits in this class share
     * TIMEOUT_MS.
     */
    private static final Dialogs UI = new Dialogs(TIMEOUT_MS, true, false);

    /**
     * Temporary folder that holds the sandbox and every bare repository, clone and saved file a
     * test makes, so that none of them lands inside the sandbox's working tree.
     */
    private File fRoot;
    /**
     * Its name holds a space, so every path passed to git or typed into a dialog carries one.
     */
    private File fSandbox;
    /**
     * Connected in makeSandbox and disconnected in closeWindows; press builds a new facade over it
     * on each call.
     */
    private InternalCMAdapter fAdapter;

    /**
     * Each test starts from a sandbox on branch main with one commit, "first", in which A.m holds
     * "one\n", and with a user identity so the command-line commits the tests make can be
     * recorded.
     */
    @Before
    public void makeSandbox() throws Exception {
        // The canonical form is taken so that paths later compared as strings with git output and
        // dialog text are spelled one way.
        fRoot = Files.createTempDirectory("Git Dialogs").toFile().getCanonicalFile();
        fSandbox = new File(fRoot, "My Sandbox");
        // -b main fixes the first branch name whatever git's default is; the tests look for "main"
        // in labels, stash names and rev-parse.
        Sandboxes.git(fRoot, "init", "-q", "-b", "main", fSandbox.getPath());
        git("config", "user.name", "Alice");
        git("config", "user.email", "alice@example.com");
        commit("A.m", "one\n", "first");
        // The adapter comes from the factory registered under GitAdapterFactory's class name, with
        // an interactor that does nothing, and is connected before any widgets are generated from
        // it.
        fAdapter = Sandboxes.registered(GitAdapterFactory.class.getName()).getAdapterForThisSandboxDir(fSandbox, new NullApplicationInteractor());
        fAdapter.connect();
    }

    @After
    public void closeWindows() throws Exception {
        // Disposal runs on the event thread and is waited for, so a dialog left open by a failed
        // test does not linger into the next one.
        SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
        // Both flags go back to true because the branch and submodule tests change them partway
        // through.
        new RemoteOperationsUseLibGit2().setValue(true);
        new PreferCommandLineGit().setValue(true);
        fAdapter.disconnect();
    }

    /**
     * Sets origin through the Remotes dialog to a second bare repository, checks that both paths
     * reach the Git path history, then picks the first from that history and saves an emptied
     * field.
     */
    @Test
    public void remotesSavesAValidatedOriginAndAnEmptiedOneIsCleared() throws Exception {
        String first = bare("First Remote.git").getPath();
        String second = bare("Second Remote.git").getPath();
        git("remote", "add", "origin", first);

        Window dialog = press("Remotes", "GIT SET ORIGIN REMOTE WINDOW");
        JTextComponent url = urlField(dialog);
        assertEquals(first, url.getText());
        type(url, second);
        UI.click(UI.find(dialog, JButton.class, GitRepositorySelectorWidget.VALIDATE_NAME));
        // The found label is not used; finding it shows that validation of the typed URL succeeded
        // before OK is pressed.
        UI.find(dialog, JLabel.class, GitResources.getString("ui.submodules.remote.validated"));
        UI.click(UI.find(dialog, JButton.class, "OkButton"));
        UI.await("the new origin", () -> git("config", "remote.origin.url").equals(second));
        assertTrue(RepositoryPathHistoryProvider.getInstance().getHistory("Git").getPaths().containsAll(Arrays.asList(first, second)));

        dialog = press("Remotes", "GIT SET ORIGIN REMOTE WINDOW");
        JComboBox<?> history = UI.find(dialog, JComboBox.class, "repositoryPathTextField");
        // Selecting a history entry on the event thread must put it into the combo's editor, which
        // the next line reads.
        SwingUtilities.invokeAndWait(() -> history.setSelectedItem(first));
        assertEquals(first, urlField(dialog).getText());
        // Clearing the field and pressing OK must remove origin's URL; --get-all would print every
        // value, so empty output means none is left.
        type(urlField(dialog), "");
        UI.click(UI.find(dialog, JButton.class, "OkButton"));
        UI.await("origin's URL cleared", () -> git("config", "--get-all", "remote.origin.url").isEmpty());
    }

    /**
     * Builds a repository where Feature exists only as origin/Feature, Side is a local branch
     * forked from main, and main has gained "second". The dialog is then used for creation,
     * switching, both merge paths, deletion, reset, tagging and the patch view.
     */
    @Test
    public void branchesCreatesSwitchesMergesDeletesResetsTagsAndShowsPatches() throws Exception {
        git("remote", "add", "origin", bare("Origin.git").getPath());
        git("checkout", "-q", "-b", "Feature");
        commit("F.m", "feature\n", "feature");
        git("push", "-q", "origin", "Feature");
        git("checkout", "-q", "-b", "Side", "main");
        commit("S.m", "side\n", "side");
        git("checkout", "-q", "main");
        // Deleting the local Feature after the push leaves the dialog only the remote-tracking
        // branch to switch to.
        git("branch", "-q", "-D", "Feature");
        // main now holds "first" and "second", the two history rows awaited below, with A.m as
        // "two\n".
        commit("A.m", "two\n", "second");

        Window dialog = press("Branches", "GIT BRANCH MANAGER WINDOW");
        JLabel current = UI.find(dialog, JLabel.class, CurrentBranchWidget.NAME);
        UI.await("main shown", () -> current.getText().contains("main"));
        JTable history = UI.find(dialog, JTable.class, BranchBrowser.NAME);
        UI.await("the history of main", () -> history.getRowCount() == 2);

        UI.click(UI.find(dialog, JButton.class, "HidingButton"));
        type(UI.find(dialog, JTextField.class, BranchCreationWidget.SOURCE_COMMIT_SPECIFIER_NAME), "main");
        type(UI.find(dialog, JTextField.class, BranchCreationWidget.BRANCH_EDIT_NAME), "Topic");
        UI.click(UI.find(dialog, JButton.class, BranchCreationWidget.CREATE_BRANCH_BUTTON_NAME));
        // Equal hashes from rev-parse show that Topic was made at main's tip.
        UI.await("Topic at main", () -> git("rev-parse", "Topic").equals(git("rev-parse", "main")));

        // Switching to a remote-tracking ref brings up a message dialog; CREATE_AND_SWITCH makes a
        // local Feature whose merge setting points at refs/heads/Feature.
        branchAction(dialog, "refs/remotes/origin/Feature", SwitchBranchControl.NAME);
        UI.click(UI.find(UI.window("HTMLMessageDialog"), JButton.class, TrackingBranchProvidingSwitchControl.CREATE_AND_SWITCH));
        UI.await("on Feature, tracking it", () -> head().equals("Feature") && git("config", "branch.Feature.merge").equals("refs/heads/Feature"));
        branchAction(dialog, "Topic", SwitchBranchControl.NAME);
        UI.await("on Topic", () -> head().equals("Topic"));
        UI.await("Topic shown", () -> current.getText().contains("Topic"));

        branchAction(dialog, "Feature", MergeBranchControl.NAME);
        // rev-list HEAD..Feature lists commits on Feature that are not reachable from HEAD, so
        // empty output means the merge took all of them.
        UI.await("Feature merged by git", () -> git("rev-list", "HEAD..Feature").isEmpty());
        // With the preference off, the Side merge takes the other merge path, the one the await
        // text calls native.
        new PreferCommandLineGit().setValue(false);
        branchAction(dialog, "Side", MergeBranchControl.NAME);
        UI.await("Side merged natively", () -> git("rev-list", "HEAD..Side").isEmpty());
        // The drop-down control opens a menu whose delete item is searched for in every window
        // (null root) and then confirmed; Side is already merged into HEAD by then.
        branchAction(dialog, "Side", "DropDownControl");
        UI.click(UI.find(null, JMenuItem.class, DeleteBranchControl.NAME));
        UI.click(UI.find(UI.window("HTMLMessageDialog"), JButton.class, ConfirmingDeleteBranchControl.YES));
        UI.await("Side deleted", () -> git("branch", "--list", "Side").isEmpty());

        // HEAD is on Topic, made from main's tip where A.m holds "two\n", and neither merge
        // touched A.m, so resetting HEAD must undo this local write.
        write(fSandbox, "A.m", "lost\n");
        UI.click(UI.find(dialog, JButton.class, "customization.resetHEAD"));
        UI.click(UI.find(UI.window("HTMLMessageDialog"), JButton.class, GitResources.getString("answer.yes")));
        UI.await("A.m reset", () -> read(new File(fSandbox, "A.m")).equals("two\n"));

        // The tag toggle turns the creation fields to tagging: source Feature, name v1.0, then a
        // comment dialog whose text becomes the message of an annotated tag.
        UI.click(UI.find(dialog, AbstractButton.class, BranchCreationWidget.TAG_ID));
        type(UI.find(dialog, JTextField.class, BranchCreationWidget.SOURCE_COMMIT_SPECIFIER_NAME), "Feature");
        type(UI.find(dialog, JTextField.class, BranchCreationWidget.BRANCH_EDIT_NAME), "v1.0");
        UI.click(UI.find(dialog, JButton.class, BranchCreationWidget.CREATE_BRANCH_BUTTON_NAME));
        Window comment = UI.window("CommentRetrieverDialog");
        type(UI.find(comment, JTextArea.class, "StringSpecificationTextArea"), "First release");
        UI.click(UI.find(comment, JButton.class, "OkButton"));
        // tag -n1 prints the first message line beside the tag name; v1.0^{commit} peels the tag
        // object to the commit it marks, which must be Feature's tip.
        UI.await("an annotated tag on Feature", () -> git("tag", "-n1", "-l", "v1.0").contains("First release")
                && git("rev-parse", "v1.0^{commit}").equals(git("rev-parse", "Feature")));
        UI.await("the tag in the history", () -> row(history, "v1.0") >= 0);

        // With only "second" selected, the patch compares it with its parent, so A.m changes from
        // "one" to "two".
        selectRows(history, "second");
        JTree patch = UI.find(dialog, JTree.class, CommitDiffTree.NAME);
        // The comparison writes to System.out, so output goes to an autoflushing buffer that the
        // await reads, and the old stream is restored in finally whatever happens.
        PrintStream out = System.out;
        ByteArrayOutputStream comparison = new ByteArrayOutputStream();
        System.setOut(new PrintStream(comparison, true));
        try {
            contextMenu(patch, "A.m", "compare");
            // (?s) lets the dot cross newlines; one pattern needs "Comparison" before a line made
            // of two spaces, - or +, and one, and the other needs such a line for two.
            UI.await("the Comparison Tool on both versions", () -> comparison.toString().matches("(?s)Comparison.*  [-+]one\n.*")
                    && comparison.toString().matches("(?s).*  [-+]two\n.*"));
        } finally {
            System.setOut(out);
        }
        // "save.current" must write A.m as it is at the selected commit, and "save.parent" as it
        // is at that commit's parent.
        assertEquals("two\n", save(patch, "save.current"));
        assertEquals("one\n", save(patch, "save.parent"));
        // "second" is selected last, so it is the lead; the patch for this pair must list F.m,
        // which only the feature commit added.
        selectRows(history, "feature", "second");
        UI.await("the patch against the selected commit", () -> {
            // The tree is looked up again on every check instead of reusing patch, and null is
            // returned while none is shown.
            JTree shown = UI.search(dialog, JTree.class, nameOrText(CommitDiffTree.NAME));
            return shown == null ? null : row(shown, "F.m");
        });
        UI.click(UI.find(dialog, JButton.class, "closeDialog"));
    }

    /**
     * Stashes an unstaged deletion, applies it and pops it, then stashes a modification and drops
     * it.
     */
    @Test
    public void manageStashesStashesAppliesPopsAndDrops() throws Exception {
        // "second" adds B.m; deleting it from disk leaves a working-tree change for the stash to
        // take.
        commit("B.m", "b\n", "second");
        File missing = new File(fSandbox, "B.m");
        missing.delete();

        Window dialog = press("Manage Stashes", "STASH MANAGER WINDOW");
        UI.click(UI.find(dialog, JButton.class, "gitStashAction"));
        UI.await("the missing file stashed", () -> stashes() == 1 && git("status", "--porcelain").isEmpty());
        JComboBox<?> stash = UI.find(dialog, JComboBox.class, "ui.stash.selector");
        // The newest stash is listed at index 0, and its text names the branch it was made on.
        UI.await("the stash listed", () -> String.valueOf(stash.getSelectedItem()).startsWith("0: WIP on main"));
        assertFalse(UI.find(dialog, JTextArea.class, GitRevision.DATE_KEY).getText().isEmpty());
        JTree patch = UI.find(dialog, JTree.class, CommitDiffTree.NAME);
        UI.await("the missing file in the patch", () -> row(patch, "B.m"));

        UI.click(UI.find(dialog, JButton.class, "ui.stash.apply"));
        // Apply redoes the deletion and keeps the stash, so the count stays at 1.
        UI.await("applied and kept", () -> !missing.exists() && stashes() == 1);
        // B.m is checked out again so the pop has the deletion to redo.
        git("checkout", "--", "B.m");
        UI.click(UI.find(dialog, JButton.class, "ui.stash.pop"));
        UI.await("popped", () -> !missing.exists() && stashes() == 0);

        git("checkout", "--", "B.m");
        write(fSandbox, "A.m", "changed\n");
        UI.click(UI.find(dialog, JButton.class, "gitStashAction"));
        // Stashing takes the change, so A.m reads its committed "one\n" again.
        UI.await("stashed", () -> stashes() == 1 && read(new File(fSandbox, "A.m")).equals("one\n"));
        UI.await("the stash listed", () -> String.valueOf(stash.getSelectedItem()).startsWith("0: WIP on main"));
        UI.click(UI.find(dialog, JButton.class, "ui.stash.drop"));
        // Drop discards the stash without applying it, so the working tree stays clean.
        UI.await("dropped", () -> stashes() == 0 && git("status", "--porcelain").isEmpty());
        UI.click(UI.find(dialog, JButton.class, "closeDialog"));
    }

    /**
     * Adds two submodules through the dialog under each remote-operation setting, beside one made
     * by the git command line. It then updates a deinitialized submodule, pushes, fetches, opens a
     * submodule's branch manager and removes the command-line one.
     */
    @Test
    public void submodulesAddsListsUpdatesFetchesPushesBranchesAndDeletes() throws Exception {
        File library = bare("Lib Repo.git");
        File work = new File(fRoot, "Lib Work");
        // work acts as a second client of the library; pushing HEAD:master gives the bare library
        // a master branch whatever work's own branch is called.
        Sandboxes.git(fRoot, "clone", "-q", library.getPath(), work.getPath());
        commit(work, "lib.m", "1\n", "lib first");
        Sandboxes.git(work, "push", "-q", "origin", "HEAD:master");
        // git refuses the file transport for submodule clones unless protocol.file.allow is set;
        // --name gives this submodule the name Named, unlike its path, so removal is later checked
        // by that name.
        git("-c", "protocol.file.allow=always", "submodule", "add", "-q", "--name", "Named", library.getPath(), "libs/Cli Lib");
        git("commit", "-q", "-m", "named submodule");

        Window dialog = press("Submodules", "GIT SUBMODULE MANAGER WINDOW");
        // The first add uses the flag's current value; setting it false sends the second add down
        // the other path.
        addSubmodule(dialog, library, "libs/Native Lib");
        new RemoteOperationsUseLibGit2().setValue(false);
        addSubmodule(dialog, library, "libs/JGit Lib");
        // submodule status prints one line per submodule in path order, starting with a space when
        // it is checked out at the recorded commit; a leading - or + would fail the pattern.
        UI.await("both added", () -> git("submodule", "status").matches("(?s) \\w+ libs/Cli Lib.* \\w+ libs/JGit Lib.* \\w+ libs/Native Lib.*"));
        selectSubmodule(dialog, "libs/JGit Lib");
        assertEquals("libs/JGit Lib", UI.find(dialog, JLabel.class, SelectedSubmoduleView.PATH_NAME).getText());
        assertEquals(library.getPath(), UI.find(dialog, JLabel.class, SelectedSubmoduleView.REMOTE_NAME).getText());
        assertEquals("INITIALIZED", UI.find(dialog, JLabel.class, SelectedSubmoduleView.STATUS_NAME).getText());
        UI.click(UI.find(dialog, JButton.class, "closeDialog"));

        git("commit", "-q", "-m", "two submodules");
        // deinit -f clears the working folder and its config entry but leaves the clone under
        // .git/modules, which the update below checks out from.
        git("submodule", "deinit", "-q", "-f", "libs/JGit Lib");
        dialog = press("Submodules", "GIT SUBMODULE MANAGER WINDOW");
        selectSubmodule(dialog, "libs/JGit Lib");
        UI.click(UI.find(dialog, JButton.class, SubmoduleUpdateButton.NAME));
        // HEAD:libs/JGit Lib resolves to the commit the superproject's HEAD records for the
        // submodule, which the submodule's own HEAD must match.
        UI.await("updated from .git/modules", () -> Sandboxes.git(new File(fSandbox, "libs/JGit Lib"), "rev-parse", "HEAD").equals(git("rev-parse", "HEAD:libs/JGit Lib")));

        new RemoteOperationsUseLibGit2().setValue(true);
        File module = new File(fSandbox, "libs/Native Lib");
        // A commit made inside the Native Lib submodule gives the push something to send.
        commit(module, "lib.m", "2\n", "from the submodule");
        selectSubmodule(dialog, "libs/Native Lib");
        UI.click(UI.find(dialog, JButton.class, SubmodulePushButton.NAME));
        UI.await("pushed", () -> Sandboxes.git(library, "rev-parse", "master").equals(Sandboxes.git(module, "rev-parse", "HEAD")));
        // work pulls first so that its next commit builds on the pushed one and its push is a
        // fast-forward.
        Sandboxes.git(work, "pull", "-q", "origin", "master");
        commit(work, "lib.m", "3\n", "from elsewhere");
        Sandboxes.git(work, "push", "-q", "origin", "HEAD:master");
        UI.click(UI.find(dialog, JButton.class, SubmoduleFetchButton.NAME));
        UI.await("fetched", () -> Sandboxes.git(module, "rev-parse", "origin/master").equals(Sandboxes.git(work, "rev-parse", "HEAD")));

        UI.click(UI.find(dialog, JButton.class, SubmoduleBranchManagementButton.NAME));
        Window branches = UI.window("GIT BRANCH MANAGER WINDOW");
        JLabel branch = UI.find(branches, JLabel.class, CurrentBranchWidget.NAME);
        // Opened from the submodule view, the branch manager must show the submodule's branch,
        // master, not the superproject's main.
        UI.await("the submodule's branch", () -> branch.getText().contains("master"));
        UI.click(UI.find(branches, JButton.class, "closeDialog"));

        // Removing the command-line submodule must clear its Named sections from .gitmodules and
        // from config, and its path from the index.
        selectSubmodule(dialog, "libs/Cli Lib");
        UI.click(UI.find(dialog, JButton.class, SubmoduleListControlsEnclosure.REMOVE_BUTTON_NAME));
        UI.click(UI.find(UI.window("HTMLMessageDialog"), JButton.class, "Continue"));
        UI.await("its sections gone", () -> !read(new File(fSandbox, ".gitmodules")).contains("Named")
                && !git("config", "--get-regexp", "submodule").contains("Named") && !git("ls-files").contains("Cli Lib"));
        UI.click(UI.find(dialog, JButton.class, "closeDialog"));
    }

    /**
     * Runs every widget definition named button from a new facade over fAdapter, then waits for
     * the window that button opens; with no match only the window wait is left.
     */
    private Window press(String button, String windowName) throws Exception {
        for (Object widget : new CMAdapterJNIFacade(fAdapter).generateWidgets()) {
            if (widget instanceof CMWidgetDefinition && ((CMWidgetDefinition) widget).getName().equals(button)) {
                ((CMWidgetDefinition) widget).run();
            }
        }
        return UI.window(windowName);
    }

    private static JTextComponent urlField(Window dialog) throws Exception {
        // The URL combo is editable, and its editor component is the text field the tests type
        // into and read.
        return (JTextComponent) UI.find(dialog, JComboBox.class, "repositoryPathTextField").getEditor().getEditorComponent();
    }

    /**
     * Fills the creation dialog with the repository path and the submodule path, then waits until
     * the path shows in the submodule list tree.
     */
    private static void addSubmodule(Window dialog, File repository, String path) throws Exception {
        UI.click(UI.find(dialog, JButton.class, SubmoduleListControlsEnclosure.ADD_BUTTON_NAME));
        Window creation = UI.window("SUBMODULE CREATION DIALOG");
        type(urlField(creation), repository.getPath());
        type(UI.find(creation, JTextField.class, PathEditor.PATH_NAME), path);
        UI.click(UI.find(creation, JButton.class, "OkButton"));
        JTree list = UI.find(dialog, JTree.class, "SUBMODULE LIST WIDGET");
        UI.await(path + " listed", () -> row(list, path));
    }

    private static void selectSubmodule(Window dialog, String path) throws Exception {
        JTree list = UI.find(dialog, JTree.class, "SUBMODULE LIST WIDGET");
        // The selection is set again whenever it differs from the row, and the wait ends only when
        // the selected view's path label shows this path.
        UI.await(path + " selected", () -> {
            TreePath row = row(list, path);
            if (row != null && !row.equals(list.getSelectionPath())) {
                list.setSelectionPath(row); // again if the list was refreshed meanwhile
            }
            JLabel shown = UI.search(dialog, JLabel.class, nameOrText(SelectedSubmoduleView.PATH_NAME));
            return shown != null && shown.getText().equals(path);
        });
    }

    // Selects a branch in the dialog's list once the worker is idle, and presses the named control.
    private static void branchAction(Window dialog, String branch, String control) throws Exception {
        // get blocks until the empty task has run, up to TIMEOUT_MS, and throws a TimeoutException
        // past that; only then is the branch list read.
        GitExecutor.getInstance().submit(() -> { }).get(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        JComboBox<?> branches = UI.find(dialog, JComboBox.class, BranchSelectorWidget.NAME);
        UI.await(branch + " listed", () -> {
            for (int i = 0; i < branches.getItemCount(); i++) {
                // Each item is cast to BranchPointer and matched by its exact name, so remote
                // branches are passed as full refs such as refs/remotes/origin/Feature; the first
                // match is selected.
                if (((BranchPointer) branches.getItemAt(i)).getName().equals(branch)) {
                    branches.setSelectedIndex(i);
                    return true;
                }
            }
            return false;
        });
        UI.click(UI.find(dialog, AbstractButton.class, control));
    }

    // Save current / Save parent on A.m, answered in the file chooser with a file of the sandbox's folder.
    private String save(JTree patch, String item) throws Exception {
        // The target lies in fRoot, outside the sandbox, so saving leaves no untracked file there;
        // "save.current", for example, writes "Saved save.current.m".
        File target = new File(fRoot, "Saved " + item + ".m");
        contextMenu(patch, "A.m", item);
        // The chooser is the first JFileChooser found in any window, since the predicate accepts
        // every one.
        JFileChooser chooser = UI.find(null, JFileChooser.class, any -> true);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(target);
            chooser.approveSelection();
        });
        // The file's existence is waited for before it is read.
        UI.await(target + " written", target::exists);
        return read(target);
    }

    // A right click on the row that shows this name, then a click on the menu item with this ID.
    private static void contextMenu(JTree tree, String name, String item) throws Exception {
        TreePath path = UI.await(name + " in the patch", () -> row(tree, name));
        SwingUtilities.invokeAndWait(() -> {
            Rectangle row = tree.getPathBounds(path);
            // A right-button press two pixels inside the row's bounds, one click, marked as a
            // popup trigger.
            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    InputEvent.BUTTON3_DOWN_MASK, row.x + 2, row.y + 2, 1, true, MouseEvent.BUTTON3));
        });
        // The item is searched for in every window, because the popup is not inside the tree.
        UI.click(UI.find(null, JMenuItem.class, item));
    }

    // The row of a node with this name, all rows expanded; called on the event thread.
    private static TreePath row(JTree tree, String name) {
        // Each row is expanded as it is reached, so getRowCount grows and the loop moves on into
        // the new child rows; for example, a collapsed folder at row 0 holding one file brings
        // that file in as row 1. When nothing matches, null is returned.
        for (int row = 0; row < tree.getRowCount(); row++) {
            tree.expandRow(row);
            // Every row's node must be a DefaultMutableTreeNode; only HierarchicalNode user
            // objects are compared, by exact name.
            Object node = ((DefaultMutableTreeNode) tree.getPathForRow(row).getLastPathComponent()).getUserObject();
            if (node instanceof HierarchicalNode && ((HierarchicalNode<?, ?>) node).getName().equals(name)) {
                return tree.getPathForRow(row);
            }
        }
        return null;
    }

    // Selects the commits whose messages hold these texts; the last one is the lead selection.
    private static void selectRows(JTable history, String... messages) throws Exception {
        for (String message : messages) {
            // Each message is awaited first, so that every lookup in the selection step finds its
            // row.
            UI.await(message + " in the history", () -> row(history, message) >= 0);
        }
        SwingUtilities.invokeAndWait(() -> {
            // The selection is cleared and each row added in order, so the last message's row ends
            // up as the lead.
            history.clearSelection();
            for (String message : messages) {
                history.addRowSelectionInterval(row(history, message), row(history, message));
            }
        });
    }

    private static int row(JTable history, String text) {
        for (int row = 0; row < history.getRowCount(); row++) {
            // Column 1 is matched with a case-sensitive contains and the first hit wins, or -1 if
            // none; "feature" therefore does not match a message that holds only "Feature".
            if (history.getValueAt(row, 1).toString().contains(text)) {
                return row;
            }
        }
        return -1;
    }

    private String head() throws Exception {
        // Prints the short branch name of HEAD; git fails when HEAD is detached.
        return git("symbolic-ref", "--short", "HEAD");
    }

    private int stashes() throws Exception {
        // Counts one line per stash entry; empty output counts as 0.
        return (int) git("stash", "list").lines().count();
    }

    private File bare(String name) throws Exception {
        File repository = new File(fRoot, name);
        Sandboxes.git(fRoot, "init", "-q", "--bare", repository.getPath());
        return repository;
    }

    private void commit(String name, String text, String message) throws Exception {
        commit(fSandbox, name, text, message);
    }

    private void commit(File repository, String name, String text, String message) throws Exception {
        // Only the written file is staged, so other working-tree changes stay out of the commit.
        write(repository, name, text);
        Sandboxes.git(repository, "add", name);
        Sandboxes.git(repository, "commit", "-q", "-m", message);
    }

    private String git(String... arguments) throws Exception {
        return Sandboxes.git(fSandbox, arguments);
    }

}

package com.mathworks.cmlink.implementations.git;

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
import com.mathworks.cmlink.management.registration.SingletonCMAdapterFactoryList;
import com.mathworks.cmlink.util.history.RepositoryPathHistoryProvider;
import com.mathworks.cmlink.util.interactor.NullApplicationInteractor;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The Git dialogs, each opened by pressing the adapter's button as MATLAB does (the widgets of the JNI facade) and
 * driven through its own components on the display; the git command line checks the repository after.
 */
public class GitDialogsTest {
    private static final long TIMEOUT_MS = 60000;

    private File fRoot;
    private File fSandbox;
    private InternalCMAdapter fAdapter;

    @Before
    public void makeSandbox() throws Exception {
        fRoot = Files.createTempDirectory("Git Dialogs").toFile().getCanonicalFile();
        fSandbox = new File(fRoot, "My Sandbox");
        git(fRoot, "init", "-q", "-b", "main", fSandbox.getPath());
        git("config", "user.name", "Alice");
        git("config", "user.email", "alice@example.com");
        commit("A.m", "one\n", "first");
        for (InternalCMAdapterFactory factory : SingletonCMAdapterFactoryList.getInstance().getFactories()) {
            if (factory.getID().equals(GitAdapterFactory.class.getName())) {
                fAdapter = factory.getAdapterForThisSandboxDir(fSandbox, new NullApplicationInteractor());
            }
        }
        fAdapter.connect();
    }

    @After
    public void closeWindows() throws Exception {
        SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
        new RemoteOperationsUseLibGit2().setValue(true);
        new PreferCommandLineGit().setValue(true);
        fAdapter.disconnect();
    }

    @Test
    public void remotesSavesAValidatedOriginAndAnEmptiedOneIsCleared() throws Exception {
        String first = bare("First Remote.git").getPath();
        String second = bare("Second Remote.git").getPath();
        git("remote", "add", "origin", first);

        Window dialog = press("Remotes", "GIT SET ORIGIN REMOTE WINDOW");
        JTextComponent url = urlField(dialog);
        assertEquals(first, url.getText());
        edit(url, second);
        click(find(dialog, JButton.class, GitRepositorySelectorWidget.VALIDATE_NAME));
        find(dialog, JLabel.class, GitResources.getString("ui.submodules.remote.validated"));
        click(find(dialog, JButton.class, "OkButton"));
        await("the new origin", () -> git("config", "remote.origin.url").trim().equals(second));
        assertTrue(RepositoryPathHistoryProvider.getInstance().getHistory("Git").getPaths().containsAll(Arrays.asList(first, second)));

        dialog = press("Remotes", "GIT SET ORIGIN REMOTE WINDOW");
        edit(urlField(dialog), "");
        click(find(dialog, JButton.class, "OkButton"));
        await("origin's URL cleared", () -> git("config", "--get-all", "remote.origin.url").isEmpty());
    }

    @Test
    public void branchesCreatesSwitchesMergesDeletesResetsTagsAndShowsPatches() throws Exception {
        git("remote", "add", "origin", bare("Origin.git").getPath());
        git("checkout", "-q", "-b", "Feature");
        commit("F.m", "feature\n", "feature");
        git("push", "-q", "origin", "Feature");
        git("checkout", "-q", "-b", "Side", "main");
        commit("S.m", "side\n", "side");
        git("checkout", "-q", "main");
        git("branch", "-q", "-D", "Feature");
        commit("A.m", "two\n", "second");

        Window dialog = press("Branches", "GIT BRANCH MANAGER WINDOW");
        JLabel current = find(dialog, JLabel.class, CurrentBranchWidget.NAME);
        await("main shown", () -> current.getText().contains("main"));
        JTable history = find(dialog, JTable.class, BranchBrowser.NAME);
        await("the history of main", () -> history.getRowCount() == 2);

        click(find(dialog, JButton.class, "HidingButton"));
        edit(find(dialog, JTextField.class, BranchCreationWidget.SOURCE_COMMIT_SPECIFIER_NAME), "main");
        edit(find(dialog, JTextField.class, BranchCreationWidget.BRANCH_EDIT_NAME), "Topic");
        click(find(dialog, JButton.class, BranchCreationWidget.CREATE_BRANCH_BUTTON_NAME));
        await("Topic at main", () -> git("rev-parse", "Topic").equals(git("rev-parse", "main")));

        branchAction(dialog, "refs/remotes/origin/Feature", SwitchBranchControl.NAME);
        click(find(window("HTMLMessageDialog"), JButton.class, TrackingBranchProvidingSwitchControl.CREATE_AND_SWITCH));
        await("on Feature, tracking it", () -> head().equals("Feature") && git("config", "branch.Feature.merge").trim().equals("refs/heads/Feature"));
        branchAction(dialog, "Topic", SwitchBranchControl.NAME);
        await("on Topic", () -> head().equals("Topic"));
        await("Topic shown", () -> current.getText().contains("Topic"));

        branchAction(dialog, "Feature", MergeBranchControl.NAME);
        await("Feature merged by git", () -> git("rev-list", "HEAD..Feature").isEmpty());
        new PreferCommandLineGit().setValue(false);
        branchAction(dialog, "Side", MergeBranchControl.NAME);
        await("Side merged natively", () -> git("rev-list", "HEAD..Side").isEmpty());
        branchAction(dialog, "Side", "DropDownControl");
        click(find(null, JMenuItem.class, DeleteBranchControl.NAME));
        click(find(window("HTMLMessageDialog"), JButton.class, ConfirmingDeleteBranchControl.YES));
        await("Side deleted", () -> git("branch", "--list", "Side").isEmpty());

        write("A.m", "lost\n");
        click(find(dialog, JButton.class, "customization.resetHEAD"));
        click(find(window("HTMLMessageDialog"), JButton.class, GitResources.getString("answer.yes")));
        await("A.m reset", () -> read(new File(fSandbox, "A.m")).equals("two\n"));

        click(find(dialog, AbstractButton.class, BranchCreationWidget.TAG_ID));
        edit(find(dialog, JTextField.class, BranchCreationWidget.SOURCE_COMMIT_SPECIFIER_NAME), "Feature");
        edit(find(dialog, JTextField.class, BranchCreationWidget.BRANCH_EDIT_NAME), "v1.0");
        click(find(dialog, JButton.class, BranchCreationWidget.CREATE_BRANCH_BUTTON_NAME));
        Window comment = window("CommentRetrieverDialog");
        edit(find(comment, JTextArea.class, "StringSpecificationTextArea"), "First release");
        click(find(comment, JButton.class, "OkButton"));
        await("an annotated tag on Feature", () -> git("tag", "-n1", "-l", "v1.0").contains("First release")
                && git("rev-parse", "v1.0^{commit}").equals(git("rev-parse", "Feature")));
        await("the tag in the history", () -> row(history, "v1.0") >= 0);

        selectRows(history, "second");
        JTree patch = find(dialog, JTree.class, CommitDiffTree.NAME);
        PrintStream out = System.out;
        ByteArrayOutputStream comparison = new ByteArrayOutputStream();
        System.setOut(new PrintStream(comparison, true));
        try {
            contextMenu(patch, "A.m", "compare");
            await("the Comparison Tool on both versions", () -> comparison.toString().matches("(?s)Comparison.*  [-+]one\n.*")
                    && comparison.toString().matches("(?s).*  [-+]two\n.*"));
        } finally {
            System.setOut(out);
        }
        assertEquals("two\n", save(patch, "save.current"));
        assertEquals("one\n", save(patch, "save.parent"));
        selectRows(history, "feature", "second");
        await("the patch against the selected commit", () -> {
            JTree shown = search(dialog, JTree.class, CommitDiffTree.NAME);
            return shown == null ? null : row(shown, "F.m");
        });
        click(find(dialog, JButton.class, "closeDialog"));
    }

    @Test
    public void manageStashesStashesAppliesPopsAndDrops() throws Exception {
        commit("B.m", "b\n", "second");
        File missing = new File(fSandbox, "B.m");
        missing.delete();

        Window dialog = press("Manage Stashes", "STASH MANAGER WINDOW");
        click(find(dialog, JButton.class, "gitStashAction"));
        await("the missing file stashed", () -> stashes() == 1 && git("status", "--porcelain").isEmpty());
        JComboBox<?> stash = find(dialog, JComboBox.class, "ui.stash.selector");
        await("the stash listed", () -> String.valueOf(stash.getSelectedItem()).startsWith("0: WIP on main"));
        assertFalse(find(dialog, JTextArea.class, GitRevision.DATE_KEY).getText().isEmpty());
        JTree patch = find(dialog, JTree.class, CommitDiffTree.NAME);
        await("the missing file in the patch", () -> row(patch, "B.m"));

        click(find(dialog, JButton.class, "ui.stash.apply"));
        await("applied and kept", () -> !missing.exists() && stashes() == 1);
        git("checkout", "--", "B.m");
        click(find(dialog, JButton.class, "ui.stash.pop"));
        await("popped", () -> !missing.exists() && stashes() == 0);

        git("checkout", "--", "B.m");
        write("A.m", "changed\n");
        click(find(dialog, JButton.class, "gitStashAction"));
        await("stashed", () -> stashes() == 1 && read(new File(fSandbox, "A.m")).equals("one\n"));
        await("the stash listed", () -> String.valueOf(stash.getSelectedItem()).startsWith("0: WIP on main"));
        click(find(dialog, JButton.class, "ui.stash.drop"));
        await("dropped", () -> stashes() == 0 && git("status", "--porcelain").isEmpty());
        click(find(dialog, JButton.class, "closeDialog"));
    }

    @Test
    public void submodulesAddsListsUpdatesFetchesPushesBranchesAndDeletes() throws Exception {
        File library = bare("Lib Repo.git");
        File work = new File(fRoot, "Lib Work");
        git(fRoot, "clone", "-q", library.getPath(), work.getPath());
        commit(work, "lib.m", "1\n", "lib first");
        git(work, "push", "-q", "origin", "HEAD:master");
        git("-c", "protocol.file.allow=always", "submodule", "add", "-q", "--name", "Named", library.getPath(), "libs/Cli Lib");
        git("commit", "-q", "-m", "named submodule");

        Window dialog = press("Submodules", "GIT SUBMODULE MANAGER WINDOW");
        addSubmodule(dialog, library, "libs/Native Lib");
        new RemoteOperationsUseLibGit2().setValue(false);
        addSubmodule(dialog, library, "libs/JGit Lib");
        await("both added", () -> git("submodule", "status").matches("(?s) \\w+ libs/Cli Lib.* \\w+ libs/JGit Lib.* \\w+ libs/Native Lib.*"));
        selectSubmodule(dialog, "libs/JGit Lib");
        assertEquals("libs/JGit Lib", find(dialog, JLabel.class, SelectedSubmoduleView.PATH_NAME).getText());
        assertEquals(library.getPath(), find(dialog, JLabel.class, SelectedSubmoduleView.REMOTE_NAME).getText());
        assertEquals("INITIALIZED", find(dialog, JLabel.class, SelectedSubmoduleView.STATUS_NAME).getText());
        click(find(dialog, JButton.class, "closeDialog"));

        git("commit", "-q", "-m", "two submodules");
        git("submodule", "deinit", "-q", "-f", "libs/JGit Lib");
        dialog = press("Submodules", "GIT SUBMODULE MANAGER WINDOW");
        selectSubmodule(dialog, "libs/JGit Lib");
        click(find(dialog, JButton.class, SubmoduleUpdateButton.NAME));
        await("updated from .git/modules", () -> git(new File(fSandbox, "libs/JGit Lib"), "rev-parse", "HEAD").equals(git("rev-parse", "HEAD:libs/JGit Lib")));

        new RemoteOperationsUseLibGit2().setValue(true);
        File module = new File(fSandbox, "libs/Native Lib");
        commit(module, "lib.m", "2\n", "from the submodule");
        selectSubmodule(dialog, "libs/Native Lib");
        click(find(dialog, JButton.class, SubmodulePushButton.NAME));
        await("pushed", () -> git(library, "rev-parse", "master").equals(git(module, "rev-parse", "HEAD")));
        git(work, "pull", "-q", "origin", "master");
        commit(work, "lib.m", "3\n", "from elsewhere");
        git(work, "push", "-q", "origin", "HEAD:master");
        click(find(dialog, JButton.class, SubmoduleFetchButton.NAME));
        await("fetched", () -> git(module, "rev-parse", "origin/master").equals(git(work, "rev-parse", "HEAD")));

        click(find(dialog, JButton.class, SubmoduleBranchManagementButton.NAME));
        Window branches = window("GIT BRANCH MANAGER WINDOW");
        JLabel branch = find(branches, JLabel.class, CurrentBranchWidget.NAME);
        await("the submodule's branch", () -> branch.getText().contains("master"));
        click(find(branches, JButton.class, "closeDialog"));

        selectSubmodule(dialog, "libs/Cli Lib");
        click(find(dialog, JButton.class, SubmoduleListControlsEnclosure.REMOVE_BUTTON_NAME));
        click(find(window("HTMLMessageDialog"), JButton.class, "Continue"));
        await("its sections gone", () -> !read(new File(fSandbox, ".gitmodules")).contains("Named")
                && !git("config", "--get-regexp", "submodule").contains("Named") && !git("ls-files").contains("Cli Lib"));
        click(find(dialog, JButton.class, "closeDialog"));
    }

    private Window press(String button, String windowName) throws Exception {
        for (Object widget : new CMAdapterJNIFacade(fAdapter).generateWidgets()) {
            if (widget instanceof CMWidgetDefinition && ((CMWidgetDefinition) widget).getName().equals(button)) {
                ((CMWidgetDefinition) widget).run();
            }
        }
        return window(windowName);
    }

    private static JTextComponent urlField(Window dialog) throws Exception {
        return (JTextComponent) find(dialog, JComboBox.class, "repositoryPathTextField").getEditor().getEditorComponent();
    }

    private static void addSubmodule(Window dialog, File repository, String path) throws Exception {
        click(find(dialog, JButton.class, SubmoduleListControlsEnclosure.ADD_BUTTON_NAME));
        Window creation = window("SUBMODULE CREATION DIALOG");
        edit(urlField(creation), repository.getPath());
        edit(find(creation, JTextField.class, PathEditor.PATH_NAME), path);
        click(find(creation, JButton.class, "OkButton"));
        JTree list = find(dialog, JTree.class, "SUBMODULE LIST WIDGET");
        await(path + " listed", () -> row(list, path));
    }

    private static void selectSubmodule(Window dialog, String path) throws Exception {
        JTree list = find(dialog, JTree.class, "SUBMODULE LIST WIDGET");
        await(path + " selected", () -> {
            TreePath row = row(list, path);
            if (row != null && !row.equals(list.getSelectionPath())) {
                list.setSelectionPath(row); // again if the list was refreshed meanwhile
            }
            JLabel shown = search(dialog, JLabel.class, SelectedSubmoduleView.PATH_NAME);
            return shown != null && shown.getText().equals(path);
        });
    }

    // Selects a branch in the dialog's list once the worker is idle, and presses the named control.
    private static void branchAction(Window dialog, String branch, String control) throws Exception {
        GitExecutor.getInstance().submit(() -> { }).get(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        JComboBox<?> branches = find(dialog, JComboBox.class, BranchSelectorWidget.NAME);
        await(branch + " listed", () -> {
            for (int i = 0; i < branches.getItemCount(); i++) {
                if (((BranchPointer) branches.getItemAt(i)).getName().equals(branch)) {
                    branches.setSelectedIndex(i);
                    return true;
                }
            }
            return false;
        });
        click(find(dialog, AbstractButton.class, control));
    }

    // Save current / Save parent on A.m, answered in the file chooser with a file of the sandbox's folder.
    private String save(JTree patch, String item) throws Exception {
        File target = new File(fRoot, "Saved " + item + ".m");
        contextMenu(patch, "A.m", item);
        JFileChooser chooser = find(null, JFileChooser.class, null);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(target);
            chooser.approveSelection();
        });
        await(target + " written", target::exists);
        return read(target);
    }

    // A right click on the row that shows this name, then a click on the menu item with this ID.
    private static void contextMenu(JTree tree, String name, String item) throws Exception {
        TreePath path = await(name + " in the patch", () -> row(tree, name));
        SwingUtilities.invokeAndWait(() -> {
            Rectangle row = tree.getPathBounds(path);
            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    InputEvent.BUTTON3_DOWN_MASK, row.x + 2, row.y + 2, 1, true, MouseEvent.BUTTON3));
        });
        click(find(null, JMenuItem.class, item));
    }

    // The row of a node with this name, all rows expanded; called on the event thread.
    private static TreePath row(JTree tree, String name) {
        for (int row = 0; row < tree.getRowCount(); row++) {
            tree.expandRow(row);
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
            await(message + " in the history", () -> row(history, message) >= 0);
        }
        SwingUtilities.invokeAndWait(() -> {
            history.clearSelection();
            for (String message : messages) {
                history.addRowSelectionInterval(row(history, message), row(history, message));
            }
        });
    }

    private static int row(JTable history, String text) {
        for (int row = 0; row < history.getRowCount(); row++) {
            if (history.getValueAt(row, 1).toString().contains(text)) {
                return row;
            }
        }
        return -1;
    }

    private static Window window(String name) throws Exception {
        return await("window " + name, () -> Arrays.stream(Window.getWindows())
                .filter(window -> window.isShowing() && name.equals(window.getName())).findFirst().orElse(null));
    }

    // A component of this type whose name or text is the key (any, for a null key), in the given window or in any
    // window on the display.
    private static <T extends Component> T find(Window root, Class<T> type, String key) throws Exception {
        return await(type.getSimpleName() + " " + key, () -> {
            for (Window window : root != null ? new Window[] {root} : Window.getWindows()) {
                T match = window.isShowing() ? search(window, type, key) : null;
                if (match != null) {
                    return match;
                }
            }
            return null;
        });
    }

    private static <T extends Component> T search(Component component, Class<T> type, String key) {
        String text = component instanceof AbstractButton ? ((AbstractButton) component).getText()
                : component instanceof JLabel ? ((JLabel) component).getText() : null;
        if (type.isInstance(component) && (key == null || key.equals(component.getName()) || key.equals(text))) {
            return type.cast(component);
        }
        for (Component child : component instanceof Container ? ((Container) component).getComponents() : new Component[0]) {
            T match = search(child, type, key);
            if (match != null) {
                return match;
            }
        }
        return null;
    }

    private static void click(AbstractButton button) throws Exception {
        await(button.getName() + " enabled", button::isEnabled);
        SwingUtilities.invokeLater(button::doClick);
    }

    private static void edit(JTextComponent field, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> field.setText(text));
    }

    // Polls the probe on the event thread until it gives a value other than null and false; fails after the timeout.
    private static <T> T await(String what, Callable<T> probe) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            AtomicReference<T> value = new AtomicReference<>();
            AtomicReference<Exception> failure = new AtomicReference<>();
            SwingUtilities.invokeAndWait(() -> {
                try {
                    value.set(probe.call());
                } catch (Exception exception) {
                    failure.set(exception);
                }
            });
            if (failure.get() != null) {
                throw failure.get();
            }
            if (value.get() != null && !Boolean.FALSE.equals(value.get())) {
                return value.get();
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(100);
        }
    }

    private String head() throws Exception {
        return git("symbolic-ref", "--short", "HEAD").trim();
    }

    private int stashes() throws Exception {
        return (int) git("stash", "list").lines().count();
    }

    private File bare(String name) throws Exception {
        File repository = new File(fRoot, name);
        git(fRoot, "init", "-q", "--bare", repository.getPath());
        return repository;
    }

    private void commit(String name, String text, String message) throws Exception {
        commit(fSandbox, name, text, message);
    }

    private void commit(File repository, String name, String text, String message) throws Exception {
        Files.write(new File(repository, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
        git(repository, "add", name);
        git(repository, "-c", "user.name=Alice", "-c", "user.email=alice@example.com", "commit", "-q", "-m", message);
    }

    private void write(String name, String text) throws Exception {
        Files.write(new File(fSandbox, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private String git(String... arguments) throws Exception {
        return git(fSandbox, arguments);
    }

    private static String git(File directory, String... arguments) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList("git", "-C", directory.getPath()));
        command.addAll(Arrays.asList(arguments));
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        return output;
    }
}

/*
 * Drives the cmlink util dialogs and helpers against a real local SVN repository. Setup creates
 * the repository, checks out a sandbox and takes a pooled status cache for it. It then commits
 * three revisions of one file, which the tests read back. Dialog tests start the blocking dialog
 * call with inBackground, find its components through the shared Dialogs helper, select table rows
 * and click buttons, then wait on the Future and check file contents. The remaining tests call the
 * differencer, file mover, action manager and repository creation action directly, and the cache
 * is disposed after each test.
 */
package com.mathworks.cmlink.management;

import com.mathworks.cmlink.Dialogs;
import com.mathworks.cmlink.Sandboxes;
import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.creation.api.ImmutableRepositoryLocation;
import com.mathworks.cmlink.creation.api.RepositoryLocation;
import com.mathworks.cmlink.creation.api.RepositoryLocationCreator;
import com.mathworks.cmlink.creation.api.util.AbstractRepositoryLocationCreator;
import com.mathworks.cmlink.creation.implementations.github.GitHubRepositoryLocationCreatorFactory;
import com.mathworks.cmlink.implementations.svnkitintegration.BuiltInSVNAdapterFactory;
import com.mathworks.cmlink.management.cache.CmStatusCache;
import com.mathworks.cmlink.management.pool.shared.SingletonPooledCmStatusCacheProvider;
import com.mathworks.cmlink.util.CMExecutorService;
import com.mathworks.cmlink.util.behaviour.BasicCMActionManager;
import com.mathworks.cmlink.util.behaviour.CMFileMover;
import com.mathworks.cmlink.util.differencing.matlab.MatlabDirectoryFileRevisionGenerator;
import com.mathworks.cmlink.util.differencing.matlab.MatlabFileRevisionDifferencer;
import com.mathworks.cmlink.util.events.EventBroadcastingCMAdapter;
import com.mathworks.cmlink.util.interactor.MonitoringApplicationInteractor;
import com.mathworks.cmlink.util.interactor.NullApplicationInteractor;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;
import com.mathworks.cmlink.util.path.RepositoryPathModel;
import com.mathworks.cmlink.util.ui.dialog.revisions.CompareToRevisionDialog;
import com.mathworks.cmlink.util.ui.dialog.revisions.RevertToRevisionDialog;
import com.mathworks.cmlink.util.ui.dialog.revisions.RevisionLogDialog;
import com.mathworks.cmlink.util.ui.path.RepositoryCreationAction;
import com.mathworks.cmlink.util.ui.revision.RevisionViewerDialog;
import com.mathworks.comparisons.param.parameter.ComparisonParameterAllowMerging;
import com.mathworks.comparisons.scm.SourceControlComparisonData;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.cmlinkutils.file.FileMover;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;

import static com.mathworks.cmlink.Dialogs.inBackground;
import static com.mathworks.cmlink.Dialogs.type;
import static com.mathworks.cmlink.Sandboxes.read;
import static com.mathworks.cmlink.Sandboxes.write;
import static javax.swing.SwingUtilities.invokeAndWait;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// The util dialogs MATLAB opens on a pooled SVN working copy, driven through their own components.
public class HostDialogsTest {
    /**
     * Static because the static helpers selectRows and saveAs look up components through it.
     */
    private static final Dialogs UI = new Dialogs(30000, false, true);

    /**
     * The same interactor type ManagementTest uses for pooled caches; it is handed to both the
     * pool and the dialogs.
     */
    private final MonitoringApplicationInteractor fInteractor = new ManagementTest.HostInteractor();
    private InternalCMAdapterFactory fFactory;
    private String fUrl;
    private File fSandbox;
    private CmStatusCache fCache;
    private EventBroadcastingCMAdapter fAdapter;
    private File fFile;

    @Before
    public void threeRevisionsOfAFile() throws Exception {
        fFactory = Sandboxes.registered(BuiltInSVNAdapterFactory.class.getName());
        // Creates a repository in a new temp folder and keeps its URL, which checkOut uses as the
        // checkout source.
        fUrl = SVNRepositoryFactory.createLocalRepository(Files.createTempDirectory("Svn Repo").toFile(), true, false).toDecodedString();
        fSandbox = checkOut();
        fCache = SingletonPooledCmStatusCacheProvider.getInstance().provideCacheFor(fInteractor, fSandbox);
        fCache.awaitFirstUpdate();
        fAdapter = fCache.getAdapter();
        fFile = write(fSandbox, "Data Files/My Model.m", "one\n");
        // The parent folder is new as well, so it is added and committed together with the file.
        fAdapter.add(Arrays.asList(fFile.getParentFile(), fFile));
        fAdapter.checkin(Arrays.asList(fFile.getParentFile(), fFile), "first");
        write(fSandbox, "Data Files/My Model.m", "one\ntwo\n");
        fAdapter.checkin(Collections.singletonList(fFile), "second");
        write(fSandbox, "Data Files/My Model.m", "one\ntwo\nthree\n");
        fAdapter.checkin(Collections.singletonList(fFile), "third");
    }

    @After
    public void release() {
        fCache.dispose();
    }

    private File checkOut() throws Exception {
        // The canonical path keeps File comparisons against adapter results, such as the one on
        // the comparison's right side, from failing over a differently spelled path. It is called
        // twice: once in setup and once for the second working copy in the conflict test.
        File sandbox = Files.createTempDirectory("My Sandbox").toFile().getCanonicalFile();
        fFactory.getRepository(new NullApplicationInteractor()).retrieveSandboxFromRepository(fUrl, sandbox);
        return sandbox;
    }

    private LocalStatus status(File file) throws Exception {
        // Asks the adapter directly rather than the cache, so the status is read right after the
        // preceding call instead of after a cache refresh.
        return fAdapter.getFileState(Collections.singletonList(file)).get(file).getLocalStatus();
    }

    private Revision revision(String number) throws Exception {
        // Matches on the string form, so revision("1") finds the first commit.
        for (Revision revision : fAdapter.listRevisions(fFile)) {
            if (revision.getStringRepresentation().equals(number)) {
                return revision;
            }
        }
        // A missing revision fails the test with its number instead of returning null.
        throw new AssertionError("no revision " + number);
    }

    /**
     * Works on whichever dialog currently shows a table named revisionTable. Passing several
     * numbers selects several rows.
     */
    private static void selectRows(String... revisions) throws Exception {
        JTable table = UI.find(null, JTable.class, "revisionTable");
        List<String> wanted = Arrays.asList(revisions);
        // Table access runs on the event thread. addSelectionInterval adds to the selection rather
        // than replacing it.
        invokeAndWait(() -> {
            for (int row = 0; row < table.getRowCount(); row++) {
                if (wanted.contains(table.getValueAt(row, 0).toString())) {
                    table.getSelectionModel().addSelectionInterval(row, row);
                }
            }
        });
        // Leaves time for the dialog to react to the new selection before the caller clicks a
        // button.
        Thread.sleep(300);
    }

    private static void saveAs(File target) throws Exception {
        // The predicate accepts any file chooser, so exactly one must be open when this runs.
        JFileChooser chooser = UI.find(null, JFileChooser.class, c -> true);
        invokeAndWait(() -> {
            chooser.setSelectedFile(target);
            // approveSelection acts as the Save button would, closing the chooser with the target
            // file.
            chooser.approveSelection();
        });
    }

    @Test
    public void revisionLogRevertsToTheSelectedRevision() throws Exception {
        // showFor blocks until the dialog closes, so it runs off the test thread while the test
        // operates the dialog.
        Future<?> call = inBackground(() -> {
            RevisionLogDialog.showFor(fInteractor, fFile, fAdapter.listRevisions(fFile), fAdapter);
            return null;
        });
        selectRows("1");
        UI.click(null, "revert");
        call.get(60, TimeUnit.SECONDS);
        // Reverting to revision 1 restores its content.
        assertEquals("one\n", read(fFile));
    }

    @Test
    public void compareAndRevertDialogsUseTheSelectedRevision() throws Exception {
        List<SourceControlComparisonData> compared = new ArrayList<SourceControlComparisonData>();
        // The callback records each comparison's data instead of opening a comparison tool.
        MatlabFileRevisionDifferencer differencer = new MatlabFileRevisionDifferencer(fAdapter, (data, parameters) -> compared.add(data));
        Future<?> comparison = inBackground(() -> {
            CompareToRevisionDialog.performInteractiveComparison(fFile, fInteractor, fAdapter, differencer);
            return null;
        });
        selectRows("1");
        UI.click(null, "submit");
        comparison.get(60, TimeUnit.SECONDS);
        // The left side is a copy of revision 1's content and the right side is the working file
        // itself.
        assertEquals("one\n", read(compared.get(0).getLeft().getFile()));
        assertEquals(fFile, compared.get(0).getRight().getFile());

        // The revert dialog reports true after a revert. Selecting revision 2 brings back its two
        // lines.
        Future<Boolean> revert = inBackground(() -> RevertToRevisionDialog.performInteractiveRevert(fFile, fInteractor, fAdapter));
        selectRows("2");
        UI.click(null, "submit");
        assertTrue(revert.get(60, TimeUnit.SECONDS));
        assertEquals("one\ntwo\n", read(fFile));
    }

    @Test
    public void revisionViewerSavesAChangedFileAtItsRevisionAndTheOneBefore() throws Exception {
        // Revisions of the whole sandbox rather than of one file.
        Collection<Revision> revisions = fAdapter.listRevisions(fSandbox);
        // The viewer does not block, so it is shown directly and disposed by hand at the end.
        invokeAndWait(() -> new RevisionViewerDialog(revisions, fSandbox, fAdapter, fInteractor).setVisible(true));
        selectRows("2");
        // Waiting for three rows lets the diff tree fill in for revision 2 before row index 2 is
        // right-clicked.
        JTree tree = UI.find(null, JTree.class, t -> "DiffTreeWidget".equals(t.getName()) && t.getRowCount() == 3);
        File folder = Files.createTempDirectory("Saved Files").toFile();
        for (String item : new String[] {"saveRevision", "savePreviousRevision"}) {
            // The context menu is opened again for each of the two save items.
            invokeAndWait(() -> {
                Rectangle row = tree.getRowBounds(2);
                // A button-3 press flagged as a popup trigger, 5 pixels inside the row's bounds.
                tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
                        row.x + 5, row.y + 5, 1, true, MouseEvent.BUTTON3));
            });
            UI.click(null, "revision.difftree.menu." + item);
            saveAs(new File(folder, item + ".m"));
        }
        // Saving may complete asynchronously, so this polls for both files before reading them.
        UI.await("both files saved", () -> folder.list().length >= 2);
        // The file at revision 2 and, from the second item, at revision 1.
        assertEquals("one\ntwo\n", read(new File(folder, "saveRevision.m")));
        assertEquals("one\n", read(new File(folder, "savePreviousRevision.m")));
        invokeAndWait(() -> SwingUtilities.getWindowAncestor(tree).dispose());
    }

    @Test
    public void differencerComparesRevisionsAndResolvesAfterTheMerge() throws Exception {
        List<Object> merging = new ArrayList<Object>();
        MatlabFileRevisionDifferencer differencer = new MatlabFileRevisionDifferencer(fAdapter,
                (data, parameters) -> merging.add(parameters.getValue(ComparisonParameterAllowMerging.getInstance())));
        differencer.performComparison(Collections.singletonList(revision("1")), fAdapter, fFile);
        differencer.performComparison(Arrays.asList(revision("1"), revision("3")), fAdapter, fFile);
        // A single revision, compared with the working file, allows merging. Two repository
        // revisions do not.
        assertEquals(Arrays.<Object>asList(true, false), merging);

        File other = checkOut();
        InternalCMAdapter otherAdapter = fFactory.getAdapterForThisSandboxDir(other, new NullApplicationInteractor());
        // The second adapter is created directly rather than from the pool, so it must connect
        // before it can check in.
        otherAdapter.connect();
        File theirs = write(other, "Data Files/My Model.m", "theirs\n");
        otherAdapter.checkin(Collections.singletonList(theirs), "theirs");
        write(fSandbox, "Data Files/My Model.m", "mine\n");
        // Updating over the local edit to the committed file causes the conflict.
        fAdapter.update(fSandbox);
        assertEquals(LocalStatus.CONFLICTED, status(fFile));
        // The "mine" side of the conflict holds the uncommitted local content.
        assertEquals("mine\n", read(new MatlabDirectoryFileRevisionGenerator(fAdapter).getConflictSource(fFile).getMine().getFile()));
        differencer.showDifferenceToConflictCause(fFile, fAdapter);
        // After showing the difference, the file is no longer conflicted but modified.
        assertEquals(LocalStatus.MODIFIED, status(fFile));
    }

    @Test
    public void fileMoverMovesThroughTheAdapterAndActionManagerAddsParents() throws Exception {
        BasicCMActionManager manager = new BasicCMActionManager(fAdapter);
        // Revision 3 is the last commit made in setup.
        assertEquals("3", manager.getCurrentRevision(fFile).getStringRepresentation());
        FileMover mover = new CMFileMover(fAdapter, fSandbox);
        File moved = new File(fSandbox, "Data Files/Moved Model.m");
        // A versioned file is moved through the adapter: the target is added and the source
        // scheduled for deletion.
        mover.moveFile(fFile, moved);
        assertEquals(LocalStatus.ADDED, status(moved));
        assertEquals(LocalStatus.DELETED, status(fFile));

        File loose = write(fSandbox, "Loose Folder/Plain.txt", "p");
        File looseMoved = new File(fSandbox, "Loose Folder/Plain Moved.txt");
        // An unversioned file in an unversioned folder is only moved on disk, and its folder stays
        // outside CM.
        mover.moveFile(loose, looseMoved);
        assertTrue(looseMoved.isFile());
        assertEquals(LocalStatus.NOT_UNDER_CM, status(looseMoved.getParentFile()));

        File deep = write(fSandbox, "New Dir/Deeper/New File.m", "n");
        // Adding a file under two new folders also adds both parents, which the loop checks one by
        // one.
        manager.add(Collections.singleton(deep), fSandbox);
        for (File file : Arrays.asList(deep, deep.getParentFile(), deep.getParentFile().getParentFile())) {
            assertEquals(file.getName(), LocalStatus.ADDED, status(file));
        }
    }

    @Test
    public void creationFormCreatesThroughTheCreatorIntoThePathModel() throws Exception {
        File root = Files.createTempDirectory("github").toFile();
        // Closed when the try block ends. Created repositories land under root, as the final path
        // check shows.
        try (AutoCloseable gitHub = Sandboxes.gitHub(root)) {
            RepositoryPathModel model = new RepositoryPathModel();
            RepositoryCreationAction action = new RepositoryCreationAction(new GitHubRepositoryLocationCreatorFactory().produce(null), new MJPanel(), model);
            Future<?> call = inBackground(() -> {
                // actionPerformed runs on the event thread and does not return until the form
                // finishes, so it is wrapped in inBackground to keep the test thread free to fill
                // in the form.
                invokeAndWait(() -> action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "create")));
                return null;
            });
            // Create stays disabled until the fields are filled in.
            assertFalse(UI.find(null, AbstractButton.class, "RepositoryCreateButton").isEnabled());
            for (String[] input : new String[][] {{"User name", "alice"}, {"Personal access token", "secret"}, {"Repository name", "Form-Demo"}}) {
                // Fields are found by name: user name, token, then repository name.
                type(UI.find(null, JTextComponent.class, input[0]), input[1]);
            }
            UI.click(null, "RepositoryCreateButton");
            call.get(60, TimeUnit.SECONDS);
            // The model holds the file URI of Form-Demo.git under root, with any trailing slash
            // removed.
            assertEquals(new File(root, "Form-Demo.git").toURI().toString().replaceAll("/$", ""), model.getPath());
        }

        // A creator with no inputs creates at once, on the CM thread.
        List<String> threads = new ArrayList<String>();
        RepositoryLocationCreator direct = new AbstractRepositoryLocationCreator() {
            public String getName() {
                return "Direct";
            }

            public String getDescription() {
                return "";
            }

            public RepositoryLocation create() {
                // Records the thread that create runs on.
                threads.add(Thread.currentThread().getName());
                return ImmutableRepositoryLocation.newJointLocation("file:/direct");
            }
        };
        RepositoryPathModel model = new RepositoryPathModel();
        // A null event is enough for this action.
        invokeAndWait(() -> new RepositoryCreationAction(direct, new MJPanel(), model).actionPerformed(null));
        // Flushing lets the queued create finish. The empty event-thread task then waits for any
        // result posted back before the model is read.
        CMExecutorService.flush();
        invokeAndWait(() -> { });
        assertEquals("file:/direct", model.getPath());
        // Exactly one entry: create ran once, on the CM executor thread.
        assertEquals(Collections.singletonList(CMExecutorService.THREAD_NAME), threads);
    }
}

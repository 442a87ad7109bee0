/*
 * Runs the built-in Subversion adapter against real local repositories and drives its Swing
 * dialogs the way a user would. Before each test a fresh repository is created and checked out,
 * and an adapter is connected to that working copy. The shared interactor gathers every handled
 * exception, so tests can wait for an error that a dialog reports instead of throwing. Tests that
 * open dialogs start the blocking call in the background, then find, type into and click
 * components through the shared Dialogs helper. After each test every open window is disposed, so
 * later tests cannot find dialogs left over from earlier ones.
 */
package com.mathworks.cmlink.implementations.svnkitintegration;

import com.mathworks.cmlink.Dialogs;
import com.mathworks.cmlink.Sandboxes;
import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.ConflictedRevisions;
import com.mathworks.cmlink.api.ExceptionHandler;
import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.api.customization.CMLabel;
import com.mathworks.cmlink.api.customization.CMWidget;
import com.mathworks.cmlink.api.customization.CoreAction;
import com.mathworks.cmlink.api.customization.CustomizationWidgetFactory;
import com.mathworks.cmlink.creation.api.RepositoryLocation;
import com.mathworks.cmlink.creation.api.RepositoryLocationCreator;
import com.mathworks.cmlink.creation.api.RepositoryLocationCreatorFactory;
import com.mathworks.cmlink.creation.implementations.file.SVNFileRepositoryLocationCreatorFactory;
import com.mathworks.cmlink.creation.registration.OsgiRepositoryLocationCreationFactoryProvider;
import com.mathworks.cmlink.example.MatlabHost;
import com.mathworks.cmlink.implementations.svnkitintegration.connection.PasswordQuery.PasswordDialog;
import com.mathworks.cmlink.implementations.svnkitintegration.jni.SVNKitRepositoryCreatorJNIFacade;
import com.mathworks.cmlink.implementations.svnkitintegration.locks.SVNLockDialog;
import com.mathworks.cmlink.implementations.svnkitintegration.locks.tree.SVNLockTree;
import com.mathworks.cmlink.implementations.svnkitintegration.locks.tree.menu.ReleaseLockMenuItem;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.SVNExternalEditorDialog;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.SVNPropertyEditorUI;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors.SetValueButton;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors.StringEditorWidget;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors.externals.creation.AddExternalDialog;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors.externals.creation.LocationSpecifierWidget;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors.externals.creation.SVNKitRepositoryLocationSpecifierWidget;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors.externals.creation.SelectedRevisionWidget;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.list.SVNPropertyListControlsEnclosure;
import com.mathworks.cmlink.management.jni.CMAdapterJNIFacade;
import com.mathworks.cmlink.management.jni.widget.CMWidgetDefinition;
import com.mathworks.cmlink.api.ProgressIndicator;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.api.TerminationListener;
import com.mathworks.cmlink.api.Terminator;
import com.mathworks.cmlink.util.differencing.changeset.ChangeSetEntry;
import com.mathworks.cmlink.util.differencing.changeset.ChangeSetRevision;
import com.mathworks.cmlink.util.events.CMAdapterDecorator;
import com.mathworks.cmlink.util.history.RepositoryPathHistoryProvider;
import com.mathworks.cmlink.util.interactor.NullApplicationInteractor;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;
import com.mathworks.cmlink.util.internalapi.InternalCoreFileAction;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.tmatesoft.sqljet.core.table.SqlJetDb;
import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNLock;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNPropertyData;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.util.Version;

import static com.mathworks.cmlink.Dialogs.inBackground;
import static com.mathworks.cmlink.Dialogs.type;
import static com.mathworks.cmlink.Sandboxes.read;
import static com.mathworks.cmlink.Sandboxes.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Each test gets new instance fields, so each one starts with its own repository, sandbox and
 * adapter, and with an empty list of handled exceptions.
 */
public class SvnAdapterTest {
    // Only showing components are found; every wait ends after 20 seconds.
    private static final Dialogs UI = new Dialogs(20000, false, true);

    /**
     * Written from whatever thread reports an error and read by waits in the test thread, so it is
     * a copy-on-write list; the lock test polls it for the stale-lock message.
     */
    private final List<Exception> fHandled = new CopyOnWriteArrayList<Exception>();
    /**
     * Passed to the factory, the repository and every adapter made by adapter(File); its handler
     * records exceptions instead of showing them.
     */
    private final ApplicationInteractor fInteractor = new NullApplicationInteractor() {
        public ExceptionHandler getExceptionHandler() {
            return new ExceptionHandler() {
                public void handle(Exception exception, String message) {
                    // Both handle variants record the exception and ignore the message and flag.
                    fHandled.add(exception);
                }

                public void handle(Exception exception, boolean flag, String message) {
                    fHandled.add(exception);
                }

                // Logged exceptions are not recorded, so waits on fHandled see only handled ones.
                public void log(Exception exception, String message) {
                }
            };
        }
    };
    /**
     * Looked up from the registered adapters by the built-in SVN factory's class name; it supplies
     * both the repository object and the adapters.
     */
    private InternalCMAdapterFactory fFactory;
    /**
     * The URL of the repository made in checkOut; checkOutCopy() with no argument and
     * serverLocks() use it.
     */
    private String fUrl;
    private File fSandbox;
    /**
     * Connected to fSandbox; the tag test replaces both fields with a checkout of another
     * repository.
     */
    private InternalCMAdapter fAdapter;

    /**
     * The order matters: the repository must exist before it can be checked out, and an adapter is
     * only made for a directory that is already a working copy.
     */
    @Before
    public void checkOut() throws Exception {
        fFactory = Sandboxes.registered(BuiltInSVNAdapterFactory.class.getName());
        File repository = Files.createTempDirectory("Repo").toFile();
        fUrl = SVNRepositoryFactory.createLocalRepository(repository, true, false).toString();
        fSandbox = checkOutCopy();
        fAdapter = adapter(fSandbox);
    }

    /**
     * Dispose is queued on the event thread for each window, including windows still open after a
     * failed test.
     */
    @After
    public void closeWindows() {
        for (Window window : Window.getWindows()) {
            SwingUtilities.invokeLater(window::dispose);
        }
    }

    private File checkOutCopy() throws Exception {
        return checkOutCopy(fUrl);
    }

    private File checkOutCopy(String url) throws Exception {
        // Canonical, so links in the temporary folder's path are resolved once and every File
        // built under the sandbox uses the same path form.
        File sandbox = Files.createTempDirectory("Working Copy").toFile().getCanonicalFile();
        retrieve(url, sandbox);
        return sandbox;
    }

    /**
     * Returns Void so that a lambda calling it can run as a Callable in inBackground, for example
     * while a password dialog blocks the checkout.
     */
    private Void retrieve(String url, File sandbox) throws Exception {
        fFactory.getRepository(fInteractor).retrieveSandboxFromRepository(url, sandbox);
        return null;
    }

    private InternalCMAdapter adapter(File sandbox) throws Exception {
        return adapter(sandbox, fInteractor);
    }

    /**
     * The adapter is connected before it is returned; every caller uses it straight away.
     */
    private InternalCMAdapter adapter(File sandbox, ApplicationInteractor interactor) throws Exception {
        InternalCMAdapter adapter = fFactory.getAdapterForThisSandboxDir(sandbox, interactor);
        adapter.connect();
        return adapter;
    }

    /**
     * Writes the file, schedules it for addition and commits it in one step. In a fresh repository
     * the first call makes revision 1 and each later call adds one more revision.
     */
    private File committed(InternalCMAdapter adapter, File sandbox, String name, String text) throws Exception {
        File file = write(sandbox, name, text);
        adapter.add(Collections.singletonList(file));
        adapter.checkin(Collections.singletonList(file), "commit " + name);
        return file;
    }

    // A folder with one file, committed.
    private File committedFolder(String folder, String file) throws Exception {
        // The folder comes first in the list, so it is added before the file inside it, and index
        // 0 returns the folder.
        List<File> files = Arrays.asList(new File(fSandbox, folder), write(fSandbox, folder + "/" + file, file));
        fAdapter.add(files);
        fAdapter.checkin(files, "folder " + folder);
        return files.get(0);
    }

    /**
     * Asks about a single file and reads that file's entry from the returned map.
     */
    private LocalStatus status(File file) throws Exception {
        return fAdapter.getFileState(Collections.singletonList(file)).get(file).getLocalStatus();
    }

    /**
     * Matches the revision's string form, for example "2", against the file's log as listed by the
     * adapter.
     */
    private Revision revision(File file, String number) throws Exception {
        for (Revision revision : fAdapter.listRevisions(file)) {
            if (revision.getStringRepresentation().equals(number)) {
                return revision;
            }
        }
        // Thrown as an assertion error so that a missing revision fails the test directly.
        throw new AssertionError("no revision " + number);
    }

    // Two working copies change the same line: the first sandbox's update conflicts.
    private File conflicted() throws Exception {
        // Revision 1 holds "base". The other copy commits "theirs" as revision 2. The first
        // sandbox still has revision 1 with a local "mine" edit to the same line, so its update
        // ends in a conflict.
        File file = committed(fAdapter, fSandbox, "a.txt", "base\n");
        File other = checkOutCopy();
        InternalCMAdapter otherAdapter = adapter(other);
        write(other, "a.txt", "theirs\n");
        otherAdapter.checkin(Collections.singletonList(new File(other, "a.txt")), "theirs");
        write(fSandbox, "a.txt", "mine\n");
        fAdapter.update(fSandbox);
        return file;
    }

    @Test
    public void detectsAWorkingCopyAndReportsFileStates() throws Exception {
        assertTrue(fFactory.isDirSandboxForThisAdapter(fSandbox));
        // A directory that was never checked out must not count as a sandbox.
        assertFalse(fFactory.isDirSandboxForThisAdapter(Files.createTempDirectory("plain").toFile()));

        File unmodified = committed(fAdapter, fSandbox, "unmodified.txt", "u");
        File modified = committed(fAdapter, fSandbox, "modified.txt", "m");
        File deleted = committed(fAdapter, fSandbox, "deleted.txt", "d");
        File missing = committed(fAdapter, fSandbox, "missing.txt", "g");
        write(fSandbox, "modified.txt", "changed");
        fAdapter.remove(Collections.singletonList(deleted));
        // Deleted from disk only, without telling Subversion, so the file shows as MISSING rather
        // than DELETED.
        missing.delete();
        File added = write(fSandbox, "added.txt", "a");
        fAdapter.add(Collections.singletonList(added));
        // Never added, so Subversion does not know the file.
        File stray = write(fSandbox, "stray.txt", "s");

        assertEquals(LocalStatus.UNMODIFIED, status(unmodified));
        assertEquals(LocalStatus.MODIFIED, status(modified));
        assertEquals(LocalStatus.DELETED, status(deleted));
        assertEquals(LocalStatus.MISSING, status(missing));
        assertEquals(LocalStatus.ADDED, status(added));
        assertEquals(LocalStatus.NOT_UNDER_CM, status(stray));
        // conflicted() commits a.txt, a name no other file in this test uses.
        assertEquals(LocalStatus.CONFLICTED, status(conflicted()));
        // The recursive query over the whole sandbox must report the same state as the single-file
        // query.
        assertEquals(LocalStatus.MODIFIED, fAdapter.getStateForAllKnownFilesRecursively(fSandbox).get(modified).getLocalStatus());
    }

    @Test
    public void addRemoveAndMove() throws Exception {
        File file = committed(fAdapter, fSandbox, "a.txt", "a");
        // Removal schedules the deletion but leaves the file on disk until the next commit, as the
        // next line checks.
        fAdapter.remove(Collections.singletonList(file));
        assertTrue(file.exists());
        assertEquals(LocalStatus.DELETED, status(file));

        File source = committed(fAdapter, fSandbox, "from.txt", "f");
        File target = new File(fSandbox, "to.txt");
        // After a move the source is gone from disk but is still listed as DELETED, and the target
        // is ADDED.
        fAdapter.moveFile(source, target);
        assertFalse(source.exists());
        assertEquals(LocalStatus.ADDED, status(target));
        assertEquals(LocalStatus.DELETED, status(source));
    }

    @Test
    public void commitsFilesAndAFolder() throws Exception {
        File folder = new File(fSandbox, "dir");
        File file = write(fSandbox, "dir/b.m", "b");
        fAdapter.add(Arrays.asList(folder, file));
        // The folder is in the list together with its file, so both are committed in one revision.
        fAdapter.checkin(Arrays.asList(folder, file), "a folder and a file");

        assertEquals(LocalStatus.UNMODIFIED, status(folder));
        assertEquals(LocalStatus.UNMODIFIED, status(file));
        List<Revision> revisions = new ArrayList<Revision>(fAdapter.listRevisions(file));
        // This commit is the repository's only one, so the list holds just revision "1". The same
        // entry is at both ends, and it carries the commit message.
        assertEquals("1", revisions.get(revisions.size() - 1).getStringRepresentation());
        assertTrue(revisions.get(0).getRevisionInfo().containsValue("a folder and a file"));
    }

    @Test
    public void updatesAndTellsWhetherFilesAreLatest() throws Exception {
        File file = committed(fAdapter, fSandbox, "a.txt", "one\n");
        File other = checkOutCopy();
        write(other, "a.txt", "two\n");
        // The other copy commits revision 2, so the first sandbox, still at revision 1, is no
        // longer latest.
        adapter(other).checkin(Collections.singletonList(new File(other, "a.txt")), "two");

        assertEquals(Collections.singletonMap(file, false), fAdapter.isLatest(Collections.singletonList(file)));
        fAdapter.getLatest(Collections.singletonList(file));
        assertEquals("two\n", read(file));
        assertEquals(Collections.singletonMap(file, true), fAdapter.isLatest(Collections.singletonList(file)));

        // Going back to revision 1 restores "one", and a later update of the whole sandbox brings
        // "two" back.
        fAdapter.getRevision(Collections.singletonMap(file, revision(file, "1")));
        assertEquals("one\n", read(file));
        fAdapter.update(fSandbox);
        assertEquals("two\n", read(file));

        // Cancelled at its first progress (as Ctrl-C reaches the terminator), an update stops.
        File cancelled = checkOutCopy();
        // These commits are revisions 3 to 7, all made after the copy to be cancelled was checked
        // out at revision 2, so its update has files to fetch.
        for (int i = 0; i < 5; i++) {
            committed(fAdapter, fSandbox, "new" + i + ".txt", "n");
        }
        final List<TerminationListener> listeners = new CopyOnWriteArrayList<TerminationListener>();
        try {
            // This interactor turns the first progress report above zero into a termination: each
            // listener that has subscribed to the terminator is asked to stop.
            adapter(cancelled, new NullApplicationInteractor() {
                public Terminator getTerminator() {
                    return new Terminator() {
                        public void subscribe(TerminationListener listener) {
                            listeners.add(listener);
                        }

                        public void unsubscribe(TerminationListener listener) {
                            listeners.remove(listener);
                        }
                    };
                }

                public ProgressIndicator getProgressIndicator() {
                    return new ProgressIndicator() {
                        public void setProgress(double progress) {
                            // A progress of zero selects the empty list, so only a report greater
                            // than zero terminates anything.
                            for (TerminationListener listener : progress > 0 ? listeners : Collections.<TerminationListener>emptyList()) {
                                listener.terminate();
                            }
                        }

                        public void setCurrentMessage(String message) {
                        }
                    };
                }
            }).update(cancelled);
            fail("a cancelled update must not end normally");
        } catch (ConfigurationManagementException expected) {
        }
        // new4.txt comes from the last of the five commits; its absence shows the update stopped
        // before it finished.
        assertFalse(new File(cancelled, "new4.txt").exists());
    }

    @Test
    public void revertsALockedFile() throws Exception {
        File file = committed(fAdapter, fSandbox, "a.txt", "a\n");
        // Checking out here takes a Subversion lock, which the file state then reports.
        fAdapter.checkout(Collections.singletonList(file));
        assertTrue(fAdapter.getFileState(Collections.singletonList(file)).get(file).hasLock());
        write(fSandbox, "a.txt", "edited\n");

        // Undoing the checkout both discards the local edit and releases the lock.
        fAdapter.uncheckout(Collections.singletonList(file));
        assertEquals("a\n", read(file));
        assertEquals(LocalStatus.UNMODIFIED, status(file));
        assertFalse(fAdapter.getFileState(Collections.singletonList(file)).get(file).hasLock());
    }

    @Test
    public void listsRevisionsWithChangeSetsAndExportsAnOlderRevision() throws Exception {
        File file = committed(fAdapter, fSandbox, "a.txt", "first\n");
        write(fSandbox, "a.txt", "second\n");
        fAdapter.checkin(Collections.singletonList(file), "second version");

        // a.txt's first commit is revision 1 and the edit is revision 2. Revision 2's info holds
        // the message and the committing user.
        Revision newest = revision(file, "2");
        assertTrue(newest.getRevisionInfo().containsValue("second version"));
        assertTrue(newest.getRevisionInfo().containsValue(System.getProperty("user.name")));
        Collection<ChangeSetEntry> changes = ((ChangeSetRevision) newest).getChangeset().getChanges();
        // Change-set paths are relative to the repository root, so a.txt at the top appears as
        // "/a.txt".
        assertEquals("/a.txt", changes.iterator().next().getPath());

        File target = new File(Files.createTempDirectory("export").toFile(), "a-r1.txt");
        // Revision 1's content is written to a file outside the sandbox; the working file itself
        // is not changed.
        fAdapter.export(Collections.singletonMap(file, revision(file, "1")), Collections.singletonMap(file, target));
        assertEquals("first\n", read(target));
    }

    @Test
    public void reportsTheRevisionCausingAConflictAndResolves() throws Exception {
        File file = conflicted();
        ConflictedRevisions cause = fAdapter.getRevisionCausingConflict(file);
        // The other copy's commit, revision 2, caused the conflict, and the sandbox's base was
        // revision 1.
        assertEquals("2", cause.getTheirsRevision().getStringRepresentation());
        assertEquals("1", cause.getBaseRevision().getStringRepresentation());

        // After resolving, the working file keeps the local "mine", which differs from revision 2,
        // so it shows as MODIFIED.
        fAdapter.resolveConflict(file);
        assertEquals(LocalStatus.MODIFIED, status(file));
    }

    // The Locks button's dialog releases a local lock, breaks another copy's lock after its question (a name with a
    // literal %20 breaks that file, not the one with a space) and refuses a lock that the server no longer holds.
    @Test(timeout = 120000)
    public void lockManagerReleasesBreaksAndRefusesStaleLocks() throws Exception {
        // Two names differ only by a literal %20 against a space, so the dialog has to keep them
        // apart when it breaks a lock.
        File mine = committed(fAdapter, fSandbox, "Mine.txt", "m");
        committed(fAdapter, fSandbox, "x%20y.txt", "p");
        committed(fAdapter, fSandbox, "x y.txt", "s");
        fAdapter.checkout(Collections.singletonList(mine));
        File other = checkOutCopy();
        // Locks taken from the second working copy are not held locally by fAdapter; these are the
        // ones that must be broken after the question.
        adapter(other).checkout(Arrays.asList(new File(other, "x%20y.txt"), new File(other, "x y.txt")));

        runWidget(fAdapter, "Manage SVN Locks");
        Window dialog = UI.window(SVNLockDialog.NAME);
        JTree tree = UI.find(dialog, JTree.class, SVNLockTree.NAME);
        choose(tree, "x%20y.txt", ReleaseLockMenuItem.ID);
        UI.click(UI.window("HTMLMessageDialog"), "Yes");
        // Breaking the other copy's lock needs the Yes answer first. Only "/x%20y.txt" leaves the
        // server's lock list; the lock on "/x y.txt" remains.
        UI.await("x%20y.txt's lock broken", () -> serverLocks().equals(Arrays.asList("/Mine.txt", "/x y.txt")));

        choose(tree, "Mine.txt", ReleaseLockMenuItem.ID);
        UI.await("Mine.txt's lock released", () -> serverLocks().equals(Collections.singletonList("/x y.txt")));

        // parseURIEncoded reads %20 as an escaped space, so this URL names "/x y.txt". Its lock is
        // forced off behind the dialog's back, which leaves the tree showing a lock that is now
        // stale.
        SVNClientManager.newInstance().getWCClient().doUnlock(new SVNURL[]{SVNURL.parseURIEncoded(fUrl + "/x%20y.txt")}, true);
        choose(tree, "x y.txt", ReleaseLockMenuItem.ID);
        // The refusal does not reach the test as an exception; it arrives through the interactor's
        // handler, which fHandled records.
        UI.await("the stale lock refused", () -> fHandled.stream().anyMatch(e -> e.getMessage().contains("no longer valid")));
        UI.click(dialog, "groupByUser");
        // Grouped by user, the tree gets a row that starts with the locking user's name.
        UI.await("the locks grouped by user", () -> row(tree, System.getProperty("user.name")) != null);
    }

    private List<String> serverLocks() throws Exception {
        List<String> paths = new ArrayList<String>();
        // Lists every lock from the repository root; the paths start with "/", as in "/Mine.txt".
        for (SVNLock lock : SVNRepositoryFactory.create(SVNURL.parseURIEncoded(fUrl)).getLocks("")) {
            paths.add(lock.getPath());
        }
        return paths;
    }

    // The Tag button refuses an empty name and copies the trunk to tags/NAME; tags listed and removed by file.
    @Test(timeout = 60000)
    public void tagButtonTagsTheTrunkAndTagsAreListedAndRemoved() throws Exception {
        // The creator returns the URL of the new repository's trunk, which is checked out in place
        // of the sandbox made before the test.
        String trunk = new SVNKitRepositoryCreatorJNIFacade().createRepository(new File(Files.createTempDirectory("Tag Repo").toFile(), "Repo"));
        fSandbox = checkOutCopy(trunk);
        fAdapter = adapter(fSandbox);
        File a = committed(fAdapter, fSandbox, "a.m", "a");
        File aMat = committed(fAdapter, fSandbox, "a.mat", "b");
        File folder = committedFolder("trunkdata", "x.m");
        // An empty name must be refused. The tags folder stays empty, with its URL taken from
        // trunk, so ".../Repo/trunk" becomes ".../Repo/tags".
        tag("");
        assertEquals(Collections.emptyList(), entries(trunk.replaceFirst("/trunk$", "/tags")));
        tag("Release 1");
        // The tag copies the whole trunk, so it holds the two files and the folder, in the sorted
        // order that entries returns.
        assertEquals(Arrays.asList("a.m", "a.mat", "trunkdata"), entries(trunk.replaceFirst("/trunk$", "/tags/Release 1")));

        // Tag listing and removal are on the adapter itself, so it is taken out from under its
        // decorator.
        BuiltInSVNAdapter svn = CMAdapterDecorator.extractDelegate(fAdapter, BuiltInSVNAdapter.class);
        assertEquals(Collections.singletonList("Release 1"), svn.getTags(new File(folder, "x.m")));
        // Each of the tag's files and its folder is given, after which the tag folder still exists
        // but lists no entries.
        svn.removeTag(Arrays.asList(new File(folder, "x.m"), folder, a, aMat), "Release 1", "remove");
        assertEquals(Collections.emptyList(), entries(trunk.replaceFirst("/trunk$", "/tags/Release 1")));
    }

    /**
     * The Tag widget blocks until its dialog closes, so it runs in the background while this
     * thread fills in the dialog.
     */
    private void tag(String name) throws Exception {
        Future<?> done = inBackground(() -> runWidget(fAdapter, "Tag"));
        Window dialog = UI.window("TagSpecificationDialog");
        type(UI.find(dialog, JTextField.class, f -> true), name);
        UI.click(dialog, "OK");
        // Waits up to 30 seconds for the widget to finish, so that the tag is made before the
        // caller checks the repository.
        done.get(30, TimeUnit.SECONDS);
    }

    private static List<String> entries(String url) throws Exception {
        List<String> names = new ArrayList<String>();
        // The URL is parsed as decoded text, so names with spaces such as "tags/Release 1" work as
        // written.
        for (Object entry : SVNRepositoryFactory.create(SVNURL.parseURIDecoded(url)).getDir("", -1, null, (Collection<?>) null)) {
            names.add(((SVNDirEntry) entry).getName());
        }
        // Sorted so that tests compare against a fixed order, whatever order the listing returns.
        Collections.sort(names);
        return names;
    }

    // The repository's path selector refuses a missing path, shows the tree of an existing one (folders load
    // when opened) and returns the path chosen, which joins the history.
    @Test(timeout = 60000)
    public void repositoryBrowserValidatesAndReturnsThePathChosen() throws Exception {
        committedFolder("Data", "Model File.m");
        // Turned into its decoded form, which is what the selector returns and what the history is
        // expected to hold.
        String url = SVNURL.parseURIEncoded(fUrl).toDecodedString();
        // Starts the browser on a path that does not exist; it blocks until OK, so it runs in the
        // background and its result arrives through the future.
        Future<String> chosen = inBackground(() -> fFactory.getRepository(fInteractor).browseForRepositoryPath(url + "/Missing", null));
        Window dialog = UI.window("RepositoryPathSelectorDialog");
        UI.click(dialog, "Validate");
        UI.find(dialog, JLabel.class, l -> "The path is not valid.".equals(l.getText()));
        type(UI.find(dialog, JTextField.class, f -> true), url);
        UI.click(dialog, "Validate");
        // This find succeeds only once the valid URL's tree shows a Data row.
        JTree tree = UI.find(dialog, JTree.class, t -> row(t, "Data") != null);
        // Expanded on the event thread; its children are loaded only now, so the next line waits
        // for the file's row.
        SwingUtilities.invokeLater(() -> tree.expandRow(row(tree, "Data")));
        UI.await("Model File.m listed", () -> row(tree, "Model File.m"));
        UI.click(dialog, "OK");
        // A message dialog follows OK and has to be dismissed before the result is checked.
        UI.click(UI.window("HTMLMessageDialog"), "OK");
        assertEquals(url, chosen.get(30, TimeUnit.SECONDS));
        assertTrue(RepositoryPathHistoryProvider.getInstance().getHistory("SVN").getPaths().contains(url));
    }

    // The file creator asks for a folder, makes it a repository with trunk, tags and branches, and its trunk
    // can be checked out; MATLAB's native call does the same.
    @Test(timeout = 60000)
    public void fileCreatorMakesARepositoryInTheChosenFolder() throws Exception {
        File folder = new File(Files.createTempDirectory("New Repo").toFile(), "My Repository");
        folder.mkdir();
        RepositoryLocationCreatorFactory factory = null;
        for (RepositoryLocationCreatorFactory provider : OsgiRepositoryLocationCreationFactoryProvider.getInstance().listProviders("SVN")) {
            // Keeps the last provider that is the file-based SVN creator factory, leaving earlier
            // matches and other kinds behind.
            factory = provider instanceof SVNFileRepositoryLocationCreatorFactory ? provider : factory;
        }
        RepositoryLocationCreator creator = factory.produce(fInteractor);
        Future<RepositoryLocation> created = inBackground(creator::create);
        // The chooser is the window that holds a JFileChooser, whatever its title.
        Window chooser = UI.window(w -> UI.search(w, JFileChooser.class, c -> true) != null);
        type(UI.find(chooser, JTextField.class, f -> true), folder.getPath());
        UI.click(chooser, "Open");
        String trunk = created.get(30, TimeUnit.SECONDS).getSourceControlSpecifier();

        assertEquals("file://" + folder.getPath() + "/trunk", trunk);
        assertEquals(Arrays.asList("branches", "tags", "trunk"), entries(trunk.replaceFirst("/trunk$", "")));
        assertTrue(fFactory.isDirSandboxForThisAdapter(checkOutCopy(trunk)));
        File jni = new File(folder.getParentFile(), "By JNI");
        // The native-side facade, given a folder that does not exist yet, must return the trunk
        // URL in the same form.
        assertEquals("file://" + jni.getPath() + "/trunk", new SVNKitRepositoryCreatorJNIFacade().createRepository(jni));
    }

    // The externals editor's Add External builds the line from a local path, a browsed URL and a chosen
    // revision; Set writes it and an update brings the external in at that revision.
    @Test(timeout = 90000)
    public void externalsEditorAddsAnExternalThatAnUpdateBringsIn() throws Exception {
        File folder = committedFolder("Data", "Model File.m");
        // The library repository's trunk URL. The assertions below tie revision 2 to its "v1"
        // content and the later "v2" commit to a third row in the selector.
        String library = new SVNKitRepositoryCreatorJNIFacade().createRepository(new File(Files.createTempDirectory("Lib Repo").toFile(), "Lib"));
        File libraryCopy = checkOutCopy(library);
        InternalCMAdapter libraryAdapter = adapter(libraryCopy);
        File libraryFile = committed(libraryAdapter, libraryCopy, "Lib File.m", "v1");
        write(libraryCopy, "Lib File.m", "v2");
        libraryAdapter.checkin(Collections.singletonList(libraryFile), "v2");

        // The file action runs on the folder, so the externals property is set on it.
        runFileAction("Edit SVN Externals", folder);
        Window editor = UI.window(SVNExternalEditorDialog.NAME);
        UI.click(editor, "Add...");
        Window add = UI.window(AddExternalDialog.NAME);
        type(UI.find(add, JTextField.class, LocationSpecifierWidget.NAME), "ExtLib");
        UI.click(add, SVNKitRepositoryLocationSpecifierWidget.BROWSE_NAME);
        Window browser = UI.window("RepositoryPathSelectorDialog");
        type(UI.find(browser, JTextField.class, f -> true), library);
        UI.click(browser, "OK");
        UI.click(UI.window("HTMLMessageDialog"), "OK");
        UI.click(add, SelectedRevisionWidget.SELECT_NAME);
        Window revisions = UI.window("revisionSelectorDialog");
        // Waits until the table lists three revisions, then selects the second row on the event
        // thread; that row gives the "-r2" below.
        JTable table = UI.find(revisions, JTable.class, t -> t.getRowCount() == 3);
        SwingUtilities.invokeLater(() -> table.setRowSelectionInterval(1, 1));
        // Waits for a radio button that is not selected before OK is pressed.
        UI.find(revisions, JRadioButton.class, head -> !head.isSelected());
        UI.click(revisions, "OK");
        UI.click(add, "OK");
        UI.click(editor, SetValueButton.NAME);
        UI.await("svn:externals set", () -> property(folder, "svn:externals") != null);
        // The value has the form "-r<revision> <url> <local path>", built from the revision,
        // browsed URL and path chosen in the dialog.
        assertEquals("-r2 " + SVNURL.parseURIDecoded(library) + " ExtLib", property(folder, "svn:externals").trim());
        UI.click(editor, "Close");

        fAdapter.update(fSandbox);
        // The external is pinned to revision 2, so the update brings in the library's "v1" text
        // and not its newest "v2".
        assertEquals("v1", read(new File(folder, "ExtLib/Lib File.m")));
    }

    // The property editor adds a property to a folder (only), edits its value and deletes it.
    @Test(timeout = 60000)
    public void propertyEditorAddsEditsAndDeletesAFolderProperty() throws Exception {
        File folder = committedFolder("Data", "Model File.m");
        runFileAction("Edit SVN Properties", folder);
        Window editor = UI.window(SVNPropertyEditorUI.NAME);
        UI.click(editor, SVNPropertyListControlsEnclosure.ADD_BUTTON_NAME);
        Window creation = UI.window("SVN PROPERTY CREATION DIALOG");
        type(UI.find(creation, JTextField.class, f -> true), "reviewer");
        UI.click(creation, "OK");

        // The editor shows the new property once it is made: type its value into that view until Set takes it.
        UI.await("the property made", () -> property(folder, "reviewer") != null);
        // Typing is repeated inside the wait until a Set button that is enabled can be found, and
        // that button is then clicked.
        UI.click(UI.await("the value typed", () -> {
            type(UI.search(editor, JTextComponent.class, Dialogs.nameOrText(StringEditorWidget.NAME_TEXTFIELD)), "Anna Smith");
            return UI.search(editor, AbstractButton.class, button -> button.isEnabled() && Dialogs.nameOrText("Set").test(button));
        }));
        UI.await("the property set", () -> "Anna Smith".equals(property(folder, "reviewer")));
        // The property was set on the folder only, so the file inside it has none.
        assertNull(property(new File(folder, "Model File.m"), "reviewer"));
        UI.click(editor, SVNPropertyListControlsEnclosure.REMOVE_BUTTON_NAME);
        UI.await("the property deleted", () -> property(folder, "reviewer") == null);
    }

    private static String property(File file, String name) throws Exception {
        // Reads the property from the working copy, so changes made by the editor show before any
        // commit; the value is null when the property is not set.
        SVNPropertyData data = SVNClientManager.newInstance().getWCClient().doGetProperty(file, name, SVNRevision.WORKING, SVNRevision.WORKING);
        return data == null ? null : SVNPropertyValue.getPropertyAsString(data.getValue());
    }

    // After an interrupted command leaves the working copy locked, the Cleanup button makes it usable again;
    // the repository's label names the SVNKit in use.
    @Test(timeout = 60000)
    public void cleanupButtonFreesAnInterruptedWorkingCopy() throws Exception {
        File file = committed(fAdapter, fSandbox, "a.txt", "a");
        // Opened for writing. A row is added to the working copy's lock table and the database is
        // closed, so the adapter finds the working copy locked as after an interrupted command.
        SqlJetDb db = SqlJetDb.open(new File(fSandbox, ".svn/wc.db"), true);
        db.runWriteTransaction(base -> base.getTable("WC_LOCK").insert(1, "", -1));
        db.close();
        write(fSandbox, "a.txt", "changed");
        try {
            fAdapter.checkin(Collections.singletonList(file), "locked");
            fail("a locked working copy must refuse a commit");
        } catch (ConfigurationManagementException expected) {
        }
        // The Cleanup widget must clear the lock row, or the next commit fails as the previous one
        // did.
        runWidget(fAdapter, "SVN Cleanup");
        fAdapter.checkin(Collections.singletonList(file), "after cleanup");
        assertEquals(LocalStatus.UNMODIFIED, status(file));

        List<String> labels = new ArrayList<String>();
        // The factory records each label text and ignores actions and line breaks; the repository
        // must build exactly one label, naming the SVNKit version in use.
        fFactory.getRepository(fInteractor).buildCustomActions(new CustomizationWidgetFactory() {
            public CMLabel createLabelWidget(String text) {
                labels.add(text);
                return null;
            }

            public CMWidget createActionWidget(String name, Icon icon, CoreAction action) {
                return null;
            }

            public void createLineBreak() {
            }
        });
        assertEquals(Collections.singletonList("SVNKit " + Version.getShortVersionString()), labels);
    }

    // svnserve with a password file asks through the password dialog; Cancel fails,
    // the right password goes through and is kept until Clear login.
    @Test(timeout = 120000)
    public void passwordDialogLogsInToSvnserve() throws Exception {
        File root = Files.createTempDirectory("Served").toFile();
        File conf = new File(SVNRepositoryFactory.createLocalRepository(new File(root, "Team Repo"), true, false).getPath(), "conf");
        // With anonymous access off, every request needs the user name and password from the
        // passwd file written below.
        write(conf, "svnserve.conf", "[general]\nanon-access = none\nauth-access = write\npassword-db = passwd\nrealm = " + root + "\n");
        write(conf, "passwd", "[users]\nalice = secret\n");
        int port;
        // Port 0 makes the system choose a free port. The socket is closed at the end of the block
        // so that svnserve can bind the same port.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        // svnserve runs in the foreground so that this Process controls it, and the finally block
        // stops it whatever the test's outcome.
        Process server = new ProcessBuilder("svnserve", "-d", "--foreground", "-r", root.getPath(), "--listen-host", "127.0.0.1",
                "--listen-port", String.valueOf(port)).start();
        try {
            // The wait lasts until a connection to the chosen port succeeds.
            UI.await("svnserve listening", () -> new Socket("127.0.0.1", port).isConnected());
            File sandbox = Files.createTempDirectory("Team WC").toFile();
            String url = "svn://127.0.0.1:" + port + "/Team Repo";
            Future<?> cancelled = inBackground(() -> retrieve(url, sandbox));
            // Cancelling the password dialog must make the background checkout fail with
            // ConfigurationManagementException, which reaches the test wrapped in an
            // ExecutionException.
            UI.click(UI.window(PasswordDialog.NAME), "Cancel");
            try {
                cancelled.get(30, TimeUnit.SECONDS);
                fail("a cancelled login must fail");
            } catch (ExecutionException expected) {
                assertTrue(expected.getCause() instanceof ConfigurationManagementException);
            }
            Future<?> retrieved = inBackground(() -> retrieve(url, sandbox));
            // The correct user name and password let the second checkout finish into the same
            // folder.
            logIn();
            retrieved.get(30, TimeUnit.SECONDS);

            InternalCMAdapter adapter = adapter(sandbox);
            File plan = committed(adapter, sandbox, "Plan.m", "plan");
            // Clear SVN Login drops the kept credentials, so the log request that follows has to
            // ask again through the dialog.
            runWidget(adapter, "Clear SVN Login");
            Future<Collection<Revision>> log = inBackground(() -> adapter.listRevisions(plan));
            logIn();
            // The newest revision was committed as the user from the passwd file, whose name the
            // log entry carries.
            assertTrue(log.get(30, TimeUnit.SECONDS).iterator().next().getRevisionInfo().containsValue("alice"));
        } finally {
            server.destroy();
        }
    }

    private static void logIn() throws Exception {
        Window dialog = UI.window(PasswordDialog.NAME);
        // The dialog's user name and password fields are found by the dialog's own names for them.
        type(UI.find(dialog, JTextField.class, PasswordDialog.USERNAME), "alice");
        type(UI.find(dialog, JTextField.class, PasswordDialog.CODE), "secret");
        UI.click(dialog, "OK");
    }

    // With CmlinkLogSvnkit on, the start writes SVNKit's log into the cmlink log; off, nothing is written.
    @Test(timeout = 120000)
    public void svnkitDebugLogIsWrittenOnlyWhenSwitchedOn() throws Exception {
        File temporary = Files.createTempDirectory("logs").toFile();
        File logs = new File(temporary, "matlab_cmlink");
        // Each start runs in a new JVM that shares the temporary folder, so a switch set by one
        // start is read by the next.
        start(temporary, "log-svnkit", "off");
        start(temporary, "pool", fSandbox.getPath(), "status");
        assertFalse(logs.exists());
        start(temporary, "log-svnkit", "on");
        start(temporary, "pool", fSandbox.getPath(), "status");
        // Reads the first file in the log folder; it must contain SVNKit output.
        assertTrue(read(logs.listFiles()[0]).contains("svnkit"));
    }

    // The start in its own JVM, with its own preferences and temporary folder.
    private static void start(File temporary, String... command) throws Exception {
        // Starts the host class with this JVM's java, class path and library path. User
        // preferences and java.io.tmpdir point into the given folder, so the child neither reads
        // nor writes this JVM's settings or temporary files.
        List<String> line = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), "-Djava.library.path=" + System.getProperty("java.library.path"),
                "-Djava.util.prefs.userRoot=" + new File(temporary, "prefs"), "-Djava.io.tmpdir=" + temporary, MatlabHost.class.getName()));
        line.addAll(Arrays.asList(command));
        // Output and errors go to one file, which becomes the failure message when the exit code
        // is not 0.
        Process process = new ProcessBuilder(line).redirectErrorStream(true).redirectOutput(new File(temporary, "out.txt")).start();
        // The start must end within 60 seconds; otherwise the assertion fails.
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        assertEquals(read(new File(temporary, "out.txt")), 0, process.exitValue());
    }

    // The host's buttons and file actions, as MATLAB runs them through the JNI facade.
    private static Void runWidget(InternalCMAdapter adapter, String name) throws Exception {
        // Every widget that is a widget definition with this exact name is run, on the calling
        // thread; the Void result lets the call be passed to inBackground.
        for (Object widget : new CMAdapterJNIFacade(adapter).generateWidgets()) {
            if (widget instanceof CMWidgetDefinition && ((CMWidgetDefinition) widget).getName().equals(name)) {
                ((CMWidgetDefinition) widget).run();
            }
        }
        return null;
    }

    private void runFileAction(String name, File file) throws Exception {
        for (Object action : new CMAdapterJNIFacade(fAdapter).generateFileWidgets()) {
            // Each file widget is cast to a core file action, and the one whose description
            // matches is run on the given file.
            if (((InternalCoreFileAction) action).getDescription().equals(name)) {
                ((InternalCoreFileAction) action).execute(file);
            }
        }
    }

    // Right-clicks the tree's row that starts with this text and clicks the context menu item (a clicked menu stays
    // open until the next is shown).
    private static void choose(JTree tree, String text, String item) throws Exception {
        // Each try runs on the event thread and reports whether the row exists yet, so the wait
        // repeats until the tree shows it.
        UI.await("a menu on " + text, () -> {
            FutureTask<Boolean> shown = new FutureTask<Boolean>(() -> {
                Integer row = row(tree, text);
                // Clearing the selected menu path first closes a menu left open by the previous
                // click, so only the new menu is there to click.
                MenuSelectionManager.defaultManager().clearSelectedPath();
                Rectangle bounds = row == null ? null : tree.getRowBounds(row);
                if (bounds != null) {
                    // A right-button press, flagged as a popup trigger, 5 pixels inside the row's
                    // top-left corner.
                    tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK,
                            bounds.x + 5, bounds.y + 5, 1, true, MouseEvent.BUTTON3));
                }
                return bounds != null;
            });
            SwingUtilities.invokeLater(shown);
            return shown.get();
        });
        // The menu item is then looked up by name in the tree's window and clicked.
        UI.click(SwingUtilities.getWindowAncestor(tree), item);
    }

    private static Integer row(JTree tree, String text) {
        for (int row = 0; row < tree.getRowCount(); row++) {
            // Each row is rendered as the tree would draw it, unselected and collapsed, and its
            // label text is read.
            Component shown = tree.getCellRenderer().getTreeCellRendererComponent(tree, tree.getPathForRow(row).getLastPathComponent(),
                    false, false, true, row, false);
            // A prefix match: "Mine.txt" also finds a row that adds more text after the name.
            if (((JLabel) shown).getText().startsWith(text)) {
                return row;
            }
        }
        // Null means no row matches yet; the waits above treat it as "not shown".
        return null;
    }
}

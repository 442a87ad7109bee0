package com.mathworks.cmlink.implementations.svnkitintegration;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.ConflictedRevisions;
import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.api.ProgressIndicator;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.api.TerminationListener;
import com.mathworks.cmlink.api.Terminator;
import com.mathworks.cmlink.management.registration.SingletonCMAdapterFactoryList;
import com.mathworks.cmlink.util.differencing.changeset.ChangeSetEntry;
import com.mathworks.cmlink.util.differencing.changeset.ChangeSetRevision;
import com.mathworks.cmlink.util.interactor.NullApplicationInteractor;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class SvnAdapterTest {
    private InternalCMAdapterFactory fFactory;
    private String fUrl;
    private File fSandbox;
    private InternalCMAdapter fAdapter;

    @Before
    public void checkOut() throws Exception {
        for (InternalCMAdapterFactory factory : SingletonCMAdapterFactoryList.getInstance().getFactories()) {
            if (factory.getID().equals(BuiltInSVNAdapterFactory.class.getName())) {
                fFactory = factory;
            }
        }
        File repository = Files.createTempDirectory("Repo").toFile();
        fUrl = SVNRepositoryFactory.createLocalRepository(repository, true, false).toString();
        fSandbox = checkOutCopy();
        fAdapter = adapter(fSandbox);
    }

    private File checkOutCopy() throws Exception {
        File sandbox = Files.createTempDirectory("Working Copy").toFile().getCanonicalFile();
        fFactory.getRepository(new NullApplicationInteractor()).retrieveSandboxFromRepository(fUrl, sandbox);
        return sandbox;
    }

    private InternalCMAdapter adapter(File sandbox) throws Exception {
        return adapter(sandbox, new NullApplicationInteractor());
    }

    private InternalCMAdapter adapter(File sandbox, ApplicationInteractor interactor) throws Exception {
        InternalCMAdapter adapter = fFactory.getAdapterForThisSandboxDir(sandbox, interactor);
        adapter.connect();
        return adapter;
    }

    public static File write(File sandbox, String name, String text) throws Exception {
        File file = new File(sandbox, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    public static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private File committed(InternalCMAdapter adapter, File sandbox, String name, String text) throws Exception {
        File file = write(sandbox, name, text);
        adapter.add(Collections.singletonList(file));
        adapter.checkin(Collections.singletonList(file), "commit " + name);
        return file;
    }

    private LocalStatus status(File file) throws Exception {
        return fAdapter.getFileState(Collections.singletonList(file)).get(file).getLocalStatus();
    }

    private Revision revision(File file, String number) throws Exception {
        for (Revision revision : fAdapter.listRevisions(file)) {
            if (revision.getStringRepresentation().equals(number)) {
                return revision;
            }
        }
        throw new AssertionError("no revision " + number);
    }

    // Two working copies change the same line: the first sandbox's update conflicts.
    private File conflicted() throws Exception {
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
        assertFalse(fFactory.isDirSandboxForThisAdapter(Files.createTempDirectory("plain").toFile()));

        File unmodified = committed(fAdapter, fSandbox, "unmodified.txt", "u");
        File modified = committed(fAdapter, fSandbox, "modified.txt", "m");
        File deleted = committed(fAdapter, fSandbox, "deleted.txt", "d");
        File missing = committed(fAdapter, fSandbox, "missing.txt", "g");
        write(fSandbox, "modified.txt", "changed");
        fAdapter.remove(Collections.singletonList(deleted));
        missing.delete();
        File added = write(fSandbox, "added.txt", "a");
        fAdapter.add(Collections.singletonList(added));
        File stray = write(fSandbox, "stray.txt", "s");

        assertEquals(LocalStatus.UNMODIFIED, status(unmodified));
        assertEquals(LocalStatus.MODIFIED, status(modified));
        assertEquals(LocalStatus.DELETED, status(deleted));
        assertEquals(LocalStatus.MISSING, status(missing));
        assertEquals(LocalStatus.ADDED, status(added));
        assertEquals(LocalStatus.NOT_UNDER_CM, status(stray));
        assertEquals(LocalStatus.CONFLICTED, status(conflicted()));
        assertEquals(LocalStatus.MODIFIED, fAdapter.getStateForAllKnownFilesRecursively(fSandbox).get(modified).getLocalStatus());
    }

    @Test
    public void addRemoveAndMove() throws Exception {
        File file = committed(fAdapter, fSandbox, "a.txt", "a");
        fAdapter.remove(Collections.singletonList(file));
        assertTrue(file.exists());
        assertEquals(LocalStatus.DELETED, status(file));

        File source = committed(fAdapter, fSandbox, "from.txt", "f");
        File target = new File(fSandbox, "to.txt");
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
        fAdapter.checkin(Arrays.asList(folder, file), "a folder and a file");

        assertEquals(LocalStatus.UNMODIFIED, status(folder));
        assertEquals(LocalStatus.UNMODIFIED, status(file));
        List<Revision> revisions = new ArrayList<Revision>(fAdapter.listRevisions(file));
        assertEquals("1", revisions.get(revisions.size() - 1).getStringRepresentation());
        assertTrue(revisions.get(0).getRevisionInfo().containsValue("a folder and a file"));
    }

    @Test
    public void updatesAndTellsWhetherFilesAreLatest() throws Exception {
        File file = committed(fAdapter, fSandbox, "a.txt", "one\n");
        File other = checkOutCopy();
        write(other, "a.txt", "two\n");
        adapter(other).checkin(Collections.singletonList(new File(other, "a.txt")), "two");

        assertEquals(Collections.singletonMap(file, false), fAdapter.isLatest(Collections.singletonList(file)));
        fAdapter.getLatest(Collections.singletonList(file));
        assertEquals("two\n", read(file));
        assertEquals(Collections.singletonMap(file, true), fAdapter.isLatest(Collections.singletonList(file)));

        fAdapter.getRevision(Collections.singletonMap(file, revision(file, "1")));
        assertEquals("one\n", read(file));
        fAdapter.update(fSandbox);
        assertEquals("two\n", read(file));

        // Cancelled at its first progress (as Ctrl-C reaches the terminator), an update stops.
        File cancelled = checkOutCopy();
        for (int i = 0; i < 5; i++) {
            committed(fAdapter, fSandbox, "new" + i + ".txt", "n");
        }
        final List<TerminationListener> listeners = new CopyOnWriteArrayList<TerminationListener>();
        try {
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
        assertFalse(new File(cancelled, "new4.txt").exists());
    }

    @Test
    public void revertsALockedFile() throws Exception {
        File file = committed(fAdapter, fSandbox, "a.txt", "a\n");
        fAdapter.checkout(Collections.singletonList(file));
        assertTrue(fAdapter.getFileState(Collections.singletonList(file)).get(file).hasLock());
        write(fSandbox, "a.txt", "edited\n");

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

        Revision newest = revision(file, "2");
        assertTrue(newest.getRevisionInfo().containsValue("second version"));
        assertTrue(newest.getRevisionInfo().containsValue(System.getProperty("user.name")));
        Collection<ChangeSetEntry> changes = ((ChangeSetRevision) newest).getChangeset().getChanges();
        assertEquals("/a.txt", changes.iterator().next().getPath());

        File target = new File(Files.createTempDirectory("export").toFile(), "a-r1.txt");
        fAdapter.export(Collections.singletonMap(file, revision(file, "1")), Collections.singletonMap(file, target));
        assertEquals("first\n", read(target));
    }

    @Test
    public void reportsTheRevisionCausingAConflictAndResolves() throws Exception {
        File file = conflicted();
        ConflictedRevisions cause = fAdapter.getRevisionCausingConflict(file);
        assertEquals("2", cause.getTheirsRevision().getStringRepresentation());
        assertEquals("1", cause.getBaseRevision().getStringRepresentation());

        fAdapter.resolveConflict(file);
        assertEquals(LocalStatus.MODIFIED, status(file));
    }
}

package com.mathworks.cmlink.implementations.git;

import com.mathworks.cmlink.Sandboxes;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.ConflictedRevisions;
import com.mathworks.cmlink.api.LocalStatus;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.api.StatusBroadcaster;
import com.mathworks.cmlink.implementations.git.branch.BasicBranchManager;
import com.mathworks.cmlink.implementations.git.branch.TargetedLibGit2DelegatingBranchManager;
import com.mathworks.cmlink.implementations.git.feature.CommitUseLibGit2;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.cmlink.implementations.git.ui.merge.MergeType;
import com.mathworks.cmlink.util.interactor.NullApplicationInteractor;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.merge.MergeStrategy;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static com.mathworks.cmlink.Sandboxes.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The Git jobs through the factory that the registry finds, on sandboxes made with the git command line.
 * Where the native (libgit2) and the JGit paths differ, a test runs both.
 */
public class GitAdapterTest {
    private static final boolean[] BOTH_PATHS = {true, false};

    private InternalCMAdapterFactory fFactory;
    private File fSandbox;

    @Before
    public void makeSandbox() throws Exception {
        fFactory = Sandboxes.registered(GitAdapterFactory.class.getName());
        fSandbox = Files.createTempDirectory("Git Sandbox").toFile().getCanonicalFile();
        git("init", "-q", "-b", "main");
        git("config", "user.name", "Alice");
        git("config", "user.email", "alice@example.com");
        write("Committed.m", "one\n");
        git("add", "-A");
        git("commit", "-q", "-m", "first");
    }

    @After
    public void restorePreference() {
        new CommitUseLibGit2().setValue(true);
    }

    private String git(String... arguments) throws Exception {
        return Sandboxes.git(fSandbox, arguments);
    }

    private File write(String name, String text) throws Exception {
        return Sandboxes.write(fSandbox, name, text);
    }

    private InternalCMAdapter adapter(boolean libGit2) throws Exception {
        new CommitUseLibGit2().setValue(libGit2);
        InternalCMAdapter adapter = fFactory.getAdapterForThisSandboxDir(fSandbox, new NullApplicationInteractor());
        adapter.connect();
        return adapter;
    }

    private static LocalStatus status(InternalCMAdapter adapter, File file) throws Exception {
        return adapter.getFileState(Collections.singletonList(file)).get(file).getLocalStatus();
    }

    // Two branches change the same line; "git merge" on the command line leaves the file conflicted.
    private File conflicted(String name) throws Exception {
        File file = write(name, "base\n");
        git("add", name);
        git("commit", "-q", "-m", "base of " + name);
        String branch = "theirs-" + name.replaceAll("\\W", "");
        git("checkout", "-q", "-b", branch);
        write(name, "theirs\n");
        git("commit", "-q", "-a", "-m", "theirs");
        git("checkout", "-q", "main");
        write(name, "mine\n");
        git("commit", "-q", "-a", "-m", "mine");
        git("merge", branch);
        return file;
    }

    @Test
    public void detectsASandboxAndReportsFileStates() throws Exception {
        assertTrue(fFactory.isDirSandboxForThisAdapter(fSandbox));
        assertFalse(fFactory.isDirSandboxForThisAdapter(Files.createTempDirectory("Plain").toFile()));

        File unmodified = write("Unmodified.m", "u");
        File deleted = write("Deleted.m", "d");
        File missing = write("Missing.m", "m");
        git("add", "Unmodified.m", "Deleted.m", "Missing.m");
        git("commit", "-q", "-m", "more");
        File conflicted = conflicted("Conflicted.m");
        File modified = write("Committed.m", "two\n");
        git("rm", "-q", "--cached", "Deleted.m");
        missing.delete();
        File added = write("Added.m", "a");
        git("add", "Added.m");
        File stray = write("Stray.m", "s");
        write(".gitignore", "*.log\n");
        File ignored = write("Build.log", "i");

        InternalCMAdapter adapter = adapter(true);
        assertEquals(LocalStatus.UNMODIFIED, adapter.getStateForAllKnownFilesRecursively(fSandbox).get(unmodified).getLocalStatus());
        assertEquals(LocalStatus.MODIFIED, status(adapter, modified));
        assertEquals(LocalStatus.ADDED, status(adapter, added));
        assertEquals(LocalStatus.DELETED, status(adapter, deleted));
        assertEquals(LocalStatus.MISSING, status(adapter, missing));
        assertEquals(LocalStatus.NOT_UNDER_CM, status(adapter, stray));
        assertEquals(LocalStatus.IGNORED, status(adapter, ignored));
        assertEquals(LocalStatus.CONFLICTED, status(adapter, conflicted));
    }

    @Test
    public void addsAndRemovesOnBothPaths() throws Exception {
        for (boolean libGit2 : BOTH_PATHS) {
            InternalCMAdapter adapter = adapter(libGit2);
            File added = write("Added " + libGit2 + ".m", "a");
            File removed = write("Removed " + libGit2 + ".m", "r");
            git("add", removed.getName());
            git("commit", "-q", "-m", "to remove");

            adapter.add(Collections.singletonList(added));
            adapter.remove(Collections.singletonList(removed));
            assertEquals(LocalStatus.ADDED, status(adapter, added));
            assertEquals(LocalStatus.DELETED, status(adapter, removed));
            assertTrue(removed.exists());
            adapter.checkin(fSandbox, "removed");
            assertEquals(LocalStatus.NOT_UNDER_CM, status(adapter, removed));
        }
    }

    @Test
    public void commitsFilesAndAFolderAndRefusesAnEmptyMessageOnBothPaths() throws Exception {
        for (boolean libGit2 : BOTH_PATHS) {
            InternalCMAdapter adapter = adapter(libGit2);
            File file = write("Committed.m", "changed " + libGit2 + "\n");
            File other = write("Other.m", "o");
            File inFolder = write("Folder/In Folder.m", "f " + libGit2);
            git("add", "Other.m", "Folder");
            try {
                adapter.checkin(Collections.singletonList(file), " ");
                fail("an empty message must be refused");
            } catch (ConfigurationManagementException exception) {
                assertEquals(GitResources.getString("exception.commit.EmptyCommitMessageNotAllowed"), exception.getMessage());
            }

            adapter.checkin(Collections.singletonList(file), "only one " + libGit2);
            assertEquals(LocalStatus.UNMODIFIED, status(adapter, file));
            assertEquals(LocalStatus.ADDED, status(adapter, other));
            assertTrue(git("log", "-1", "--format=%s").startsWith("only one " + libGit2));
            for (File unchanged : Arrays.asList(file, write("Never Added.m", "n"))) {
                try {
                    adapter.checkin(Collections.singletonList(unchanged), "nothing to commit");
                    fail("a commit without changes must be refused");
                } catch (ConfigurationManagementException exception) {
                    assertTrue(git("log", "-1", "--format=%s").startsWith("only one " + libGit2));
                }
            }

            adapter.checkin(fSandbox, "the rest " + libGit2);
            assertEquals(LocalStatus.UNMODIFIED, status(adapter, other));
            assertEquals(LocalStatus.UNMODIFIED, status(adapter, inFolder));
            git("rm", "-q", "Other.m");
            git("commit", "-q", "-m", "tidy");
        }
    }

    @Test
    public void revertsAModifiedAndAStagedNewFile() throws Exception {
        InternalCMAdapter adapter = adapter(true);
        File named = write("a[1].m", "a");
        File matching = write("a1.m", "a");
        git("add", "a[1].m", "a1.m");
        git("commit", "-q", "-m", "a pattern and a name it matches");
        write("a[1].m", "edited");
        write("a1.m", "edited");
        File modified = write("Committed.m", "edited\n");
        File added = write("Added.m", "a");
        git("add", "Added.m");

        adapter.uncheckout(Arrays.asList(modified, added, named));
        assertEquals("one\n", read(modified));
        assertEquals(LocalStatus.UNMODIFIED, status(adapter, modified));
        assertEquals(LocalStatus.NOT_UNDER_CM, status(adapter, added));
        assertTrue(added.exists());
        assertEquals("a", read(named));
        assertEquals("edited", read(matching));
    }

    @Test
    public void movesACommittedFileOnBothPaths() throws Exception {
        for (boolean libGit2 : BOTH_PATHS) {
            InternalCMAdapter adapter = adapter(libGit2);
            File source = write("Source " + libGit2 + ".m", "s");
            git("add", source.getName());
            git("commit", "-q", "-m", "to move");
            File target = new File(fSandbox, "Moved Here " + libGit2 + "/Target.m");

            adapter.moveFile(source, target);
            assertFalse(source.exists());
            assertTrue(target.exists());
            assertEquals(LocalStatus.ADDED, status(adapter, target));
            assertEquals(LocalStatus.DELETED, status(adapter, source));
        }
    }

    @Test
    public void listsRevisionsAndExportsAnOlderOne() throws Exception {
        File binary = write("Data.mat", "MATLAB\0\u0001\n");
        git("add", "Data.mat");
        File file = write("Committed.m", "two\n");
        git("commit", "-q", "-a", "-m", "second version");
        InternalCMAdapter adapter = adapter(true);

        List<Revision> revisions = new ArrayList<Revision>(adapter.listRevisions(file));
        assertEquals(2, revisions.size());
        assertTrue(revisions.get(0).getRevisionInfo().containsValue("second version\n"));
        assertTrue(revisions.get(0).getRevisionInfo().containsValue("Alice (alice@example.com)"));
        assertEquals(git("rev-parse", "HEAD~1"), revisions.get(1).getStringRepresentation());

        File target = new File(Files.createTempDirectory("Export").toFile(), "Committed at first.m");
        adapter.export(Collections.singletonMap(file, revisions.get(1)), Collections.singletonMap(file, target));
        assertEquals("one\n", read(target));
        adapter.export(Collections.singletonMap(binary, revisions.get(0)), Collections.singletonMap(binary, target));
        assertEquals("MATLAB\0\u0001\n", read(target));
    }

    @Test
    public void reportsTheRevisionCausingAConflictAndResolvesOnBothPaths() throws Exception {
        for (boolean libGit2 : BOTH_PATHS) {
            File file = conflicted("Conflicted " + libGit2 + ".m");
            InternalCMAdapter adapter = adapter(libGit2);

            ConflictedRevisions cause = adapter.getRevisionCausingConflict(file);
            assertEquals(git("rev-parse", "MERGE_HEAD"), cause.getTheirsRevision().getStringRepresentation());
            assertEquals(git("merge-base", "HEAD", "MERGE_HEAD"), cause.getBaseRevision().getStringRepresentation());

            write(file.getName(), "resolved\n");
            adapter.resolveConflict(file);
            assertEquals(LocalStatus.MODIFIED, status(adapter, file));
            git("commit", "-q", "-m", "merged");
        }
    }

    @Test
    public void leavesAMergeWithAStrategyOfItsOwnToJGitWhenNotNative() throws Exception {
        git("checkout", "-q", "-b", "Theirs");
        write("Theirs.m", "theirs\n");
        git("add", "Theirs.m");
        git("commit", "-q", "-m", "theirs");
        git("checkout", "-q", "main");
        write("Committed.m", "mine\n");
        git("commit", "-q", "-a", "-m", "mine");
        MergeType ours = new MergeType() {
            public MergeStrategy getJGitMergeStrategy() { return MergeStrategy.OURS; }
            public String getCommandLineName() { return "ours"; }
            public boolean allowJGitToPerform() { return true; }
            public String getName() { return "ours"; }
        };
        try (Git git = Git.open(fSandbox)) {
            new TargetedLibGit2DelegatingBranchManager(new BasicBranchManager(git), git.getRepository().getDirectory()).merge("Theirs", ours);
        }
        assertEquals(git("rev-parse", "Theirs"), git("rev-parse", "HEAD^2"));
        assertFalse(new File(fSandbox, "Theirs.m").exists());
    }

    @Test
    public void seesACommitMadeOnTheCommandLine() throws Exception {
        final CountDownLatch changed = new CountDownLatch(1);
        InternalCMAdapter adapter = fFactory.getAdapterForThisSandboxDir(fSandbox, new NullApplicationInteractor() {
            public StatusBroadcaster getStatusBroadcaster() {
                return changed::countDown;
            }
        });
        adapter.connect();
        Thread.sleep(3000);
        assertEquals(1, changed.getCount());
        write("Outside.m", "o");
        git("add", "Outside.m");
        git("commit", "-q", "-m", "outside");
        assertTrue(changed.await(20, TimeUnit.SECONDS));
        assertEquals(LocalStatus.UNMODIFIED, status(adapter, new File(fSandbox, "Outside.m")));
    }
}

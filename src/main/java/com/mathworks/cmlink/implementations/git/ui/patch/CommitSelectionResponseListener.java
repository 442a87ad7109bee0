/*
 * Turns branch-browser selections into background work. Each new selection first calls
 * prepareForSelection on the calling thread, then queues respondToSelection on an UpdateExecutor
 * wrapped around the shared CM executor. The last selection is remembered so that an identical
 * repeat is dropped before either hook runs.
 */
package com.mathworks.cmlink.implementations.git.ui.patch;

import com.mathworks.cmlink.implementations.git.ui.BranchBrowser;
import com.mathworks.cmlink.util.CMExecutorService;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.threads.UpdateExecutor;

import java.util.concurrent.Executor;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.revwalk.RevCommit;

public abstract class CommitSelectionResponseListener implements BranchBrowser.SelectionListener
{
    final Executor fExecutor = new UpdateExecutor(CMExecutorService.getExecutor());

    /**
     * These hold the last selection seen. A null primary leaves fLastId null, so a null selection
     * is never treated as a repeat.
     */
    private volatile ObjectId fLastId, fLastSecondaryId;

    public CommitSelectionResponseListener()
    {
    }

    @ThreadCheck(access = OnlyEDT.class)
    public void commitSelected(final RevCommit commit, final RevCommit secondaryCommit)
    {
        // The primary is compared by object id and the secondary by reference, so only the very
        // same secondary instance counts as a repeat.
        if (fLastId != null && fLastId.equals(commit)
                && fLastSecondaryId == secondaryCommit)
        {
            return;
        }

        fLastId = commit;
        fLastSecondaryId = secondaryCommit;

        prepareForSelection();

        fExecutor.execute(new Runnable()
        {
            public void run()
            {
                respondToSelection(commit, secondaryCommit);
            }
        });

    }

    public abstract void prepareForSelection();
    public abstract void respondToSelection(RevCommit selection, RevCommit secondarySelection);
}

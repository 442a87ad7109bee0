/*
 * Wraps one JGit diff entry as a tree leaf, keyed by the path that the entry touches. It also
 * keeps the commit the diff was taken against, so menu actions can later read the file's older
 * revision.
 */
package com.mathworks.cmlink.implementations.git.ui.patch.model;

import com.mathworks.cmlink.util.tree.LeafPath;

import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.lib.ObjectId;

public class CommitDiffPath extends LeafPath
{
    private final DiffEntry fDiffEntry;

    private ObjectId fSourceCommit;

    public CommitDiffPath(final DiffEntry diffEntry, final ObjectId sourceCommit)
    {
        super(extractPath(diffEntry));

        fDiffEntry = diffEntry;
        // Read by the save-parent and compare menu items as the older revision of this file.
        fSourceCommit = sourceCommit;
    }

    // A deleted file only has a meaningful old path.
    private static String extractPath(final DiffEntry diffEntry)
    {
        return diffEntry.getChangeType() == DiffEntry.ChangeType.DELETE ? diffEntry.getOldPath() : diffEntry.getNewPath();
    }

    public DiffEntry getDiffEntry()
    {
        return fDiffEntry;
    }

    public ObjectId getSourceCommit()
    {
        return fSourceCommit;
    }
}

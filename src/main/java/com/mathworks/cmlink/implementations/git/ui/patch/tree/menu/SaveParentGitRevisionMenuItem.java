/*
 * Menu item that saves a copy of a file as it stood in the diff's source commit, offered for
 * deleted and modified entries, where the old side of the diff exists.
 */
package com.mathworks.cmlink.implementations.git.ui.patch.tree.menu;

import com.mathworks.cmlink.implementations.git.customizations.GitActionSet;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.cmlink.implementations.git.ui.patch.model.CommitDiffPath;

import java.util.EnumSet;

import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.lib.ObjectId;

public class SaveParentGitRevisionMenuItem extends SaveGitRevisionMenuItem
{
    SaveParentGitRevisionMenuItem(final GitActionSet gitActionSet,
                                  final ObjectId rootCommit)
    {
        super(EnumSet.of(DiffEntry.ChangeType.DELETE, DiffEntry.ChangeType.MODIFY),
              gitActionSet,
              rootCommit);
    }

    @Override
    public String getName()
    {
        return GitResources.getString("commit.patch.menu.save.parent");
    }

    @Override
    public String getID()
    {
        return "save.parent";
    }

    @Override
    protected ObjectId getCommitToSave(final CommitDiffPath commitDiffPath)
    {
        // Each path carries its own source commit, so entries from different commits save from
        // different older revisions.
        return commitDiffPath.getSourceCommit();
    }

    @Override
    protected String getPath(final DiffEntry diffEntry)
    {
        // Uses the old path, since JGit reports /dev/null as the new path of a deleted file.
        return diffEntry.getOldPath();
    }
}

/*
 * Menu item that saves a copy of a file as it stands in the root commit, offered for added and
 * modified entries, where the new side of the diff exists.
 */
package com.mathworks.cmlink.implementations.git.ui.patch.tree.menu;

import com.mathworks.cmlink.implementations.git.customizations.GitActionSet;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.cmlink.implementations.git.ui.patch.model.CommitDiffPath;

import java.util.EnumSet;

import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.lib.ObjectId;

public class SaveCurrentRevisionMenuItem extends SaveGitRevisionMenuItem
{
    SaveCurrentRevisionMenuItem(final GitActionSet gitActionSet,
                                final ObjectId rootCommit)
    {
        super(EnumSet.of(DiffEntry.ChangeType.ADD, DiffEntry.ChangeType.MODIFY),
              gitActionSet,
              rootCommit);
    }

    @Override
    public String getName()
    {
        return GitResources.getString("commit.patch.menu.save.current");
    }

    @Override
    public String getID()
    {
        return "save.current";
    }

    @Override
    protected ObjectId getCommitToSave(CommitDiffPath commitDiffPath)
    {
        // The root commit is the newer side for every entry, whatever the entry's own source
        // commit.
        return fRootCommit;
    }

    @Override
    protected String getPath(final DiffEntry diffEntry)
    {
        // Uses the new path, since JGit reports /dev/null as the old path of an added file.
        return diffEntry.getNewPath();
    }
}

/*
 * Compare menu item, offered for modified entries, that compares a file's version in the root
 * commit with its version in the source commit. Both commits are resolved through a RevWalk on the
 * repository. A submodule pointer change has no file content to compare, so it is shown as a
 * message naming the two object ids instead. Ordinary files go to the MATLAB file-revision
 * differencer, with the newer revision first.
 */
package com.mathworks.cmlink.implementations.git.ui.patch.tree.menu;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.Revision;
import com.mathworks.cmlink.implementations.git.GitAdapter;
import com.mathworks.cmlink.implementations.git.GitRevision;
import com.mathworks.cmlink.implementations.git.customizations.GitActionSet;
import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.cmlink.implementations.git.ui.patch.model.CommitDiffPath;
import com.mathworks.cmlink.util.differencing.FileRevisionDifferencer;
import com.mathworks.cmlink.util.differencing.matlab.MatlabFileRevisionDifferencer;
import com.mathworks.toolbox.shared.computils.dialogs.InformationDialog;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.EnumSet;

import javax.swing.SwingUtilities;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;

class ViewModificationsMenuItem extends ViewCommitDiffBaseMenuItem
{
    ViewModificationsMenuItem(final GitActionSet gitActionSet,
                              final ObjectId rootCommit)
    {
        super(EnumSet.of(DiffEntry.ChangeType.MODIFY),
              gitActionSet,
              rootCommit);
    }

    @Override
    public String getName()
    {
        return GitResources.getString("commit.patch.menu.compare");
    }

    @Override
    public String getID()
    {
        return "compare";
    }

    @Override
    protected void run(final CommitDiffPath commitDiffPath)
        throws ConfigurationManagementException
    {
        final DiffEntry diffEntry = commitDiffPath.getDiffEntry();
        final ObjectId sourceCommit = commitDiffPath.getSourceCommit();

        final Git git = fGitActionSet.getGit();

        final GitAdapter gitAdapter =
            new GitAdapter(git,
                           fGitActionSet.getApplicationInteractor());

        final RevWalk revWalk = new RevWalk(git.getRepository());
        try
        {
            // The root commit is taken as the newest revision and the source commit as the oldest;
            // an id that is not a commit fails the cast, and a missing object raises an
            // IOException, which becomes a GitException.
            final GitRevision mostRecentRevision = new GitRevision((RevCommit) revWalk.parseAny(fRootCommit));
            final GitRevision oldestRevision = new GitRevision((RevCommit) revWalk.parseAny(sourceCommit));

            File baseDir = fGitActionSet.getGit().getRepository().getWorkTree();
            // Uses the new path; for a MODIFY entry the old and new paths are the same.
            File file = new File(baseDir, diffEntry.getNewPath());

            if (isSubmoduleDiff(diffEntry))
            {
                showSubmoduleDiff(diffEntry);
            }
            else
            {
                // A new differencer is built for each comparison, around the same adapter that
                // reads the revisions.
                final FileRevisionDifferencer differencer = new MatlabFileRevisionDifferencer(gitAdapter);

                differencer.performComparison(Arrays.<Revision>asList(mostRecentRevision, oldestRevision),
                                              gitAdapter,
                                              file);
            }
        }
        catch (IOException e)
        {
            throw new GitException(e);
        }
    }

    private boolean isSubmoduleDiff(final DiffEntry diffEntry)
    {
        // A gitlink mode on either side means the entry records a submodule's commit, as when a
        // submodule is added, removed or moved to another commit.
        return diffEntry.getNewMode() == FileMode.GITLINK || diffEntry.getOldMode() == FileMode.GITLINK;
    }

    private void showSubmoduleDiff(final DiffEntry diffEntry)
    {
        final String title = GitResources.getString("commit.patch.menu.submodulediff");

        // The message is filled with the full hex names of the old and new object ids.
        final String message = GitResources.getString("commit.patch.menu.submodulediffmessage",
                                                      diffEntry.getOldId().name(),
                                                      diffEntry.getNewId().name());

        // Posted to the event thread because run is called off it.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run()
            {
                new InformationDialog(title,
                                      message,
                                      null).show();
            }
        });
    }
}

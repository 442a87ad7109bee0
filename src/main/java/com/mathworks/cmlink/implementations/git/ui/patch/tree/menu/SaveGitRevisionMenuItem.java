/*
 * Shared action for saving one revision of a changed file to a location the user picks. Subclasses
 * choose which commit to read and which side's path to use. run resolves the commit, asks for a
 * target file on the Swing event thread, and then writes the content on the cmlink executor.
 * Failures while writing go to the action set's exception handler rather than being thrown,
 * because run has already returned by then.
 */
package com.mathworks.cmlink.implementations.git.ui.patch.tree.menu;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.git.GitAdapter;
import com.mathworks.cmlink.implementations.git.GitRevision;
import com.mathworks.cmlink.implementations.git.customizations.GitActionSet;
import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.cmlink.implementations.git.ui.patch.model.CommitDiffPath;
import com.mathworks.cmlink.util.CMExecutorService;
import com.mathworks.cmlink.util.ui.revision.ExportUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

import javax.swing.SwingUtilities;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;

public abstract class SaveGitRevisionMenuItem extends ViewCommitDiffBaseMenuItem
{
    protected SaveGitRevisionMenuItem(final Collection<DiffEntry.ChangeType> changeTypes,
                                      final GitActionSet gitActionSet,
                                      final ObjectId rootCommit)
    {
        super(changeTypes, gitActionSet, rootCommit);
    }

    protected abstract ObjectId getCommitToSave(CommitDiffPath commitDiffPath);

    @Override
    protected void run(final CommitDiffPath commitDiffPath)
        throws ConfigurationManagementException
    {
        final Git git = fGitActionSet.getGit();

        final GitAdapter gitAdapter =
            new GitAdapter(git,
                           fGitActionSet.getApplicationInteractor());

        // The work-tree file is used both as the dialog's suggested location and as the first
        // argument of ExportUtil.save; it need not exist on disk.
        final File file = new File(git.getRepository().getWorkTree(),
                                   getPath(commitDiffPath.getDiffEntry()));

        final RevWalk revWalk = new RevWalk(git.getRepository());
        try
        {
            final ObjectId objectId = getCommitToSave(commitDiffPath);

            // parseAny on a commit id yields a RevCommit, so an id naming another object kind
            // fails the cast; a missing object raises an IOException, which becomes a
            // GitException.
            final GitRevision revision = new GitRevision((RevCommit) revWalk.parseAny(objectId));

            // The save dialog is posted to the event thread, since the base item reports
            // needsSwing as false.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run()
                {
                    final File selectedFile = ExportUtil.askUserToSaveFile(file,
                                                                           fGitActionSet.getParentFrame());

                    // A null choice means the user cancelled, so nothing is written.
                    if (selectedFile == null)
                    {
                        return;
                    }

                    // The write moves back off the event thread onto the shared executor.
                    CMExecutorService.getExecutor().execute(new Runnable() {
                        @Override
                        public void run()
                        {
                            try
                            {
                                ExportUtil.save(file,
                                                revision,
                                                selectedFile,
                                                gitAdapter);
                            }
                            catch (ConfigurationManagementException e)
                            {
                                // Errors raised here cannot reach run's caller, so they go to the
                                // action set's handler for the parent frame.
                                fGitActionSet.provideExceptionHandler(fGitActionSet.getParentFrame()).handle(e);
                            }
                        }
                    });
                }
            });
        }
        catch (IOException e)
        {
            throw new GitException(e);
        }
    }

    protected abstract String getPath(DiffEntry diffEntry);
}

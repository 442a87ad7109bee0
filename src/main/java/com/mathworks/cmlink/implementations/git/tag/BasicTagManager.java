/*
 * Resolves revision expressions to commits and creates annotated tags on them through one JGit Git
 * handle. createTag resolves its start point first, so a bad start point fails before any tag is
 * written.
 */
package com.mathworks.cmlink.implementations.git.tag;

import com.mathworks.cmlink.implementations.git.branch.BranchParameters;
import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.cmlink.implementations.git.resources.GitResources;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.revwalk.RevCommit;

public class BasicTagManager implements TagManager {
    private final Git fGit;

    public BasicTagManager(Git git) {
        fGit = git;
    }

    @Override
    public RevCommit resolveCommit(final String startPoint) throws GitException {
        try {
            // resolve accepts any revision expression and returns null for an unknown name, which
            // leads to the throw below; parse failures are wrapped with the same message.
            ObjectId id = fGit.getRepository().resolve(startPoint);
            if (id != null) {
                return fGit.getRepository().parseCommit(id);
            }
        } catch (Exception e) {
            throw new GitException(e, GitResources.getString("exception.branch.invalidCommit", startPoint));
        }
        throw new GitException(GitResources.getString("exception.branch.invalidCommit", startPoint));
    }

    @Override
    public void createTag(final BranchParameters tagParameters, final String comment) throws GitException {
        // Kept outside the try so the invalid-commit GitException reaches the caller unwrapped.
        RevCommit target = resolveCommit(tagParameters.getStartPoint());
        try {
            fGit.tag().setName(tagParameters.getName()).setObjectId(target).setMessage(comment).setAnnotated(true).call();
        } catch (Exception e) {
            throw new GitException(e);
        }
    }
}

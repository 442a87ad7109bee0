/*
 * Checks that the repository's HEAD resolves to a commit id and throws GitException with a no-HEAD
 * message when it does not.
 */
package com.mathworks.cmlink.implementations.git.customizations;

import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.cmlink.implementations.git.resources.GitResources;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;

public class HeadUtil {
    private final Git fGit;

    public HeadUtil(final Git git) {
        fGit = git;
    }

    public void assertHeadExists() throws GitException {
        final ObjectId commitId;
        try {
            // A failure inside resolve is wrapped with the no-HEAD message.
            commitId = fGit.getRepository().resolve(Constants.HEAD);
        } catch (Exception e) {
            throw new GitException(e, GitResources.getString("exception.noHead"));
        }
        // JGit resolves HEAD to null when the repository has no commits yet, so this case adds a
        // suggestion to commit something.
        if (commitId == null) {
            throw new GitException(GitResources.getString("exception.noHead") + "\n"
                        + GitResources.getString("suggestion.commitSomething"));
        }
    }
}

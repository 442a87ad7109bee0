/*
 * Looks up the remote configured for the checked-out branch in the repository config. It returns
 * null when the branch cannot be read or has no remote.
 */
package com.mathworks.cmlink.implementations.git.remote;

import java.io.IOException;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.BranchConfig;
import org.eclipse.jgit.lib.StoredConfig;

public class RemoteLocator {
    private final Git fGit;

    public RemoteLocator(Git git) {
        fGit = git;
    }

    public String getCurrentRemote() {
        StoredConfig config = fGit.getRepository().getConfig();
        String currentBranch;
        try {
            currentBranch = fGit.getRepository().getBranch();
        } catch (IOException e) {
            return null;
        }
        // getBranch gives null when HEAD cannot be resolved.
        if (currentBranch == null) {
            return null;
        }
        // getRemote may itself return null when the branch has no remote configured.
        return new BranchConfig(config, currentBranch).getRemote();
    }
}

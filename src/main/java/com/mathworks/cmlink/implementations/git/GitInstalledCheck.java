package com.mathworks.cmlink.implementations.git;

import com.mathworks.cmlink.util.system.CommandInstalledChecker;
import com.mathworks.cmlink.util.system.SystemCommandException;
import com.mathworks.cmlink.util.system.commandexecution.StreamServedSystemCommandExecutor;

/**
 * Treats Git as installed only when the base command check passes and running the help subcommand
 * also succeeds.
 */
public class GitInstalledCheck extends CommandInstalledChecker {
    public GitInstalledCheck() {
        super(GitCommand.get());
    }

    @Override public boolean isAvailable() {
        return super.isAvailable() && testGitExecution();
    }

    /**
     * Any SystemCommandException from running help counts as not installed. The builder reads
     * GitCommand at call time, while the name given to the superclass was fixed at construction.
     */
    private static boolean testGitExecution() {
        try {
            new StreamServedSystemCommandExecutor().execute(new GitCommandBuilder().add("help"));
            return true;
        } catch (SystemCommandException e) {
            return false;
        }
    }
}

/*
 * Runs Git as an external process and reports whether the Git command line can be used. One shared
 * availability check is built when the class loads and serves both isAvailable and
 * assertThatCommandLineGitIsAvailable until clearPreviousChecks calls clear on it. execute runs a
 * built command in the repository's work tree and turns a system-command failure into a
 * GitException.
 */
package com.mathworks.cmlink.implementations.git;

import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.cmlink.implementations.git.exception.HTMLGitException;
import com.mathworks.cmlink.util.system.PersistentAvailabilityCheck;
import com.mathworks.cmlink.util.system.SystemCommandException;
import com.mathworks.cmlink.util.system.commandexecution.StreamServedSystemCommandExecutor;

import org.eclipse.jgit.api.Git;

public class CommandLineGit {

    private static final PersistentAvailabilityCheck GIT_AVAILABLE_CHECK = new PersistentAvailabilityCheck(new GitInstalledCheck());

    public static boolean isAvailable() {
        return GIT_AVAILABLE_CHECK.isAvailable();
    }

    public static String execute(GitCommandBuilder builder, Git git) throws GitException {
        try {
            // The working directory is the repository work tree, so relative paths among the
            // arguments resolve against the sandbox root.
            return new StreamServedSystemCommandExecutor().execute(builder, git.getRepository().getWorkTree());
        } catch (SystemCommandException e) {
            throw new GitException(e);
        }
    }

    public static void assertThatCommandLineGitIsAvailable(String errorDetails) throws GitException {
        // Uses the same shared check as isAvailable, so both give the same answer until
        // clearPreviousChecks runs.
        if ( !GIT_AVAILABLE_CHECK.isAvailable() ) {
            throw new HTMLGitException(errorDetails);
        }
    }

    public static void clearPreviousChecks() {
        GIT_AVAILABLE_CHECK.clear();
    }

}

/*
 * Checks a Git path or URL by asking it for its remote references, using either JGit's ls-remote
 * or a native libgit2 call chosen by a feature flag. Any exception from parsing the path, building
 * the repository or contacting the remote is wrapped in a GitException, so validate either returns
 * true or throws. The native library loads once, when the class is initialized.
 */
package com.mathworks.cmlink.implementations.git.ui.repository;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.cmlink.implementations.git.feature.RemoteOperationsUseLibGit2;
import com.mathworks.cmlink.util.path.PathValidator;

import java.io.File;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.LsRemoteCommand;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.RepositoryBuilder;
import org.eclipse.jgit.transport.CredentialsProvider;
import org.eclipse.jgit.transport.URIish;

public class GitPathValidator implements PathValidator {
    @Override
    public boolean validate(final String path) throws ConfigurationManagementException {
        try {
            final Repository repo = new RepositoryBuilder()
                                            .setMustExist(false)
                                            .setGitDir(new File(new URIish(path).getHumanishName()))
                                            .build();
            final Git git = new Git(repo);

            // The flag is read on every call, so each validation uses its current value.
            boolean useNativeGit2 = new RemoteOperationsUseLibGit2().getValue();
            if (useNativeGit2) {
                libgit2NativeLsRemote(path, CredentialsProvider.getDefault());
            } else {
            LsRemoteCommand remoteCommand = git.lsRemote();
            remoteCommand.setRemote(path);

            remoteCommand.call();

            }
        } catch (Exception e) {
            // Unchecked exceptions are caught as well, and the cause is kept under the message
            // key.
            throw new GitException("error.validate.path", e);
        }

        return true;
    }

    @Override
    public boolean validateSyntax(final String path) {
        // Syntax is only checked as part of validate.
        return true;
    }

    /**
     * Returns nothing, so validate can only learn of a failure through an exception thrown by the
     * call.
     */
    private native void libgit2NativeLsRemote(final String path, final Object creds);

    static {
        // Runs when the class is initialized; if the library cannot be loaded, the
        // UnsatisfiedLinkError propagates even when the flag would choose JGit.
        System.loadLibrary("cmlink_jni_git");
    }
}

/*
 * Fetches from a remote through native libgit2 or through JGit, chosen on each call by the
 * RemoteOperationsUseLibGit2 feature value, and returns a FetchHeads that maps a branch name to a
 * fetched commit id in hex. execute first runs the base execute, which resets the progress
 * monitor's cancelled state. It then fetches from the remote given by RemoteLocator and, in
 * finally, tells the status broadcaster the status changed even when the fetch throws. execute
 * ignores the returned FetchHeads.
 */
package com.mathworks.cmlink.implementations.git.customizations;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.git.GitAdapter;
import com.mathworks.cmlink.implementations.git.authentication.GitCredentialsProvider;
import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.cmlink.implementations.git.feature.RemoteOperationsUseLibGit2;
import com.mathworks.cmlink.implementations.git.remote.RemoteLocator;
import com.mathworks.cmlink.implementations.git.resources.GitResources;

import java.io.File;

import org.eclipse.jgit.api.FetchCommand;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ProgressMonitor;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.SubmoduleConfig;
import org.eclipse.jgit.transport.FetchResult;

public class FetchAction extends GitCoreAction {
    public static final String KEY = "customization.fetch";
    private final RemoteLocator fRemoteLocator;

    static {
        // Binds libgit2NativeFetch when the class is loaded; if the library is missing, loading
        // the class fails.
        System.loadLibrary("cmlink_jni_git");
    }

    public FetchAction(final GitActionSet actionSet) {
        super(actionSet);
        fRemoteLocator = new RemoteLocator(actionSet.getGit());
    }

    public static FetchHeads fetch(final Git git,
                                   final ProgressMonitor progressMonitor,
                                   final ApplicationInteractor interactor,
                                   final String remote)
            throws ConfigurationManagementException {
        // The libgit2 path gets the repository directory and the interactor but not the progress
        // monitor; the JGit path gets the monitor but not the interactor.
        return new RemoteOperationsUseLibGit2().getValue() ?
                libgit2Fetch(git.getRepository().getDirectory(), remote, interactor) :
                JGitfetch(git, remote, progressMonitor);
    }

    private static FetchHeads JGitfetch(final Git git, final String remote, final ProgressMonitor progressMonitor)
            throws ConfigurationManagementException {
        try {
            final FetchCommand fetchCommand = git.fetch();

            // A null remote leaves the command's default remote in place.
            if (remote != null) {
                fetchCommand.setRemote(remote);
            }

            // Submodules are never fetched recursively.
            fetchCommand.setRecurseSubmodules(SubmoduleConfig.FetchRecurseSubmodulesMode.NO);

            final FetchResult result = fetchCommand.setProgressMonitor(progressMonitor)
                    .call();

            return new FetchHeads() {
                public String getHexFormatForBranch(final String branchName) throws GitException {
                    // The name is looked up exactly as the remote advertised it.
                    final Ref advertisedRef = result.getAdvertisedRef(branchName);

                    final ObjectId objectId = advertisedRef == null ? null : advertisedRef.getObjectId();
                    // A ref that is missing, or one without an object id, becomes a missing-ref
                    // GitException that names the branch.
                    if (objectId == null) {
                        throw new GitException(GitResources.getString("exception.pull.missingRef", branchName));
                    }

                    return objectId.getName();
                }
            };

        } catch (Exception e) {
            // When the message mentions origin, assertHasOrigin is given the chance to throw its
            // own, more specific error first; otherwise the original exception is wrapped.
            if (e.getMessage().contains("origin")) {
                GitAdapter.assertHasOrigin(git);
            }

            throw new GitException(e);
        }
    }

    private static FetchHeads libgit2Fetch(final File repositoryRoot,
                                           final String remote,
                                           final ApplicationInteractor applicationInteractor)
            throws ConfigurationManagementException {
        try {
            final GitCredentialsProvider credentialsProvider = new GitCredentialsProvider(applicationInteractor);
            // The interactor is passed twice: directly, and inside the credentials provider built
            // from it.
            final String hexFormat = libgit2NativeFetch(repositoryRoot.getCanonicalPath(),
                    remote,
                    applicationInteractor,
                    credentialsProvider);

            return new FetchHeads() {
                public String getHexFormatForBranch(final String branchName) {
                    // The native fetch returns one hex id, so every branch name maps to that same
                    // value.
                    return hexFormat;
                }
            };
        } catch (Exception e) {
            throw new GitException(e);
        }
    }

    @Override
    public void execute() throws ConfigurationManagementException {
        super.execute();

        try {
            final Git git = fGitActionSet.getGit();

            fetch(git,
                    fGitActionSet.getProgressMonitor(),
                    fGitActionSet.getApplicationInteractor(),
                    fRemoteLocator.getCurrentRemote());
        } finally {
            // Runs even when the fetch throws, since a partial fetch may already have updated
            // refs.
            fGitActionSet.getStatusBroadcaster().statusChanged();
        }
    }

    @Override
    public String getDescription() {
        return GitResources.getString(KEY);
    }

    public boolean canCancel() {
        return false;
    }

    private native static String libgit2NativeFetch(final String repositoryRoot,
                                                    final String remote,
                                                    final Object userInteaction,
                                                    final Object credentialsProvider);
}

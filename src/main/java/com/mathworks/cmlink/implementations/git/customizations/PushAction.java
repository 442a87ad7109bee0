/*
 * Pushes the repository to its current remote, then notifies head-change and status listeners, and
 * finally gives the current branch an upstream if it has none. A feature flag picks a native
 * libgit2 push or a JGit push. The native route needs the JNI library that the static initializer
 * loads. execute() finds the remote through RemoteLocator and hands the action set's collaborators
 * to the static push(), which can also be called without an action instance.
 */
package com.mathworks.cmlink.implementations.git.customizations;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.StatusBroadcaster;
import com.mathworks.cmlink.implementations.git.GitAdapter;
import com.mathworks.cmlink.implementations.git.authentication.GitCredentialsProvider;
import com.mathworks.cmlink.implementations.git.branch.BasicBranchManager;
import com.mathworks.cmlink.implementations.git.branch.RemoteInfo;
import com.mathworks.cmlink.implementations.git.exception.GitException;
import com.mathworks.cmlink.implementations.git.exception.refupdates.RemoteRefUpdateExceptionGenerator;
import com.mathworks.cmlink.implementations.git.feature.RemoteOperationsUseLibGit2;
import com.mathworks.cmlink.implementations.git.head.HeadCommitInformationProvider;
import com.mathworks.cmlink.implementations.git.remote.RemoteLocator;
import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.cmlink.util.logging.CmLinkLoggerContainer;

import java.io.File;
import java.io.IOException;

import org.eclipse.jgit.api.CreateBranchCommand;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.PushCommand;
import org.eclipse.jgit.lib.BranchTrackingStatus;
import org.eclipse.jgit.lib.ProgressMonitor;
import org.eclipse.jgit.transport.PushResult;
import org.eclipse.jgit.transport.RemoteRefUpdate;

public class PushAction extends GitCoreAction {
    public static final String KEY = "customization.push";
    private final RemoteLocator fRemoteLocator;
    static {
        // Loads the JNI library when the class is initialised; if it cannot be found, the
        // UnsatisfiedLinkError makes the whole class unusable, including the JGit path.
        System.loadLibrary("cmlink_jni_git");
    }

    public PushAction(GitActionSet actionSet) {
        super(actionSet);
        fRemoteLocator = new RemoteLocator(actionSet.getGit());
    }

    @Override
    public void execute() throws ConfigurationManagementException {
        super.execute();
        // The remote name may be null; the JGit path then leaves PushCommand on its default
        // remote, origin.
        String remoteName = fRemoteLocator.getCurrentRemote();
        final Git git = fGitActionSet.getGit();

        push(git,
             fGitActionSet.getProgressMonitor(),
             fGitActionSet.getStatusBroadcaster(),
             fGitActionSet.getHeadChangeBroadcaster(),
             fGitActionSet.getApplicationInteractor(),
             remoteName
        );

        // Reached only when push() returns without throwing, so a failed push never sets up
        // tracking.
        ensureTrackingBranchPresent(git);
    }

    /**
     * Sets up an upstream tracking branch for the current branch if it has none yet.
     *
     * Note that if there is an exception in here, the push was successful but the user did not have a tracking
     * branch. So we ignore it but log it.
     *
     * @param git The git object for the repo that was just pushed.
     */
    static public void ensureTrackingBranchPresent(Git git) {
        try {
            final String branchName = git.getRepository().getBranch();
            // JGit returns null when the branch has no upstream configured or its tracking ref is
            // absent; a non-null status means there is nothing to do.
            BranchTrackingStatus alreadyTrackingStatus = BranchTrackingStatus.of(git.getRepository(), branchName);
            if (alreadyTrackingStatus != null) {
                return;
            }

            final RemoteInfo remoteInfo = new RemoteInfo(git, new BasicBranchManager(git));
            // A null name leaves the branch without an upstream, quietly.
            String remoteBranchName = remoteInfo.getRemoteName(branchName);
            if (remoteBranchName == null) {
                return;
            }

            // Force lets branchCreate run on a branch that already exists: it points the branch at
            // remoteBranchName, and SET_UPSTREAM records that remote branch as its upstream in the
            // repository config.
            git.branchCreate()
                    .setUpstreamMode(CreateBranchCommand.SetupUpstreamMode.SET_UPSTREAM)
                    .setName(branchName)
                    .setStartPoint(remoteBranchName)
                    .setForce(true)
                    .call();
        }
        catch (Exception e) {
            // Any failure is only logged, because the push has already succeeded by this point.
            CmLinkLoggerContainer.getLogger().logException(e);
        }
    }

    public static void push(final Git git,
                            ProgressMonitor progressMonitor,
                            StatusBroadcaster statusBroadcaster,
                            HeadCommitInformationProvider provider,
                            ApplicationInteractor applicationInteractor,
                            String remoteName) throws ConfigurationManagementException {
        RemoteOperationsUseLibGit2 libgit2 = new RemoteOperationsUseLibGit2();
        // The feature flag decides which transport runs; both paths notify listeners the same way.
        if (libgit2.getValue()) {
            libgit2push(git.getRepository().getDirectory(), remoteName, applicationInteractor);
            // The native call returns nothing, so no per-ref status is checked on this path.
            notifyPushEvent(statusBroadcaster, provider);
        } else {
            Iterable<PushResult> result = JGitpush(git,progressMonitor,remoteName);
            // Listeners are notified before the ref statuses are checked, so they are told about
            // the push even when one of its ref updates is then rejected.
            notifyPushEvent(statusBroadcaster, provider);
            for (PushResult pushResult : result) {
                for (RemoteRefUpdate refUpdate : pushResult.getRemoteUpdates()) {
                    // Any status other than OK, UP_TO_DATE included, ends with the exception
                    // generated for that ref; later ref updates are not looked at.
                    if (refUpdate.getStatus() != RemoteRefUpdate.Status.OK) {
                        throw new RemoteRefUpdateExceptionGenerator().generate(refUpdate);
                    }
                }
            }
        }
    }

    private static void notifyPushEvent(StatusBroadcaster statusBroadcaster, HeadCommitInformationProvider provider)
            throws GitException {
        // Null checks let callers leave out either listener.
        if (provider != null) {
            provider.fireHeadChangeEvent();
        }

        if (statusBroadcaster != null) {
            statusBroadcaster.statusChanged();
        }
    }

    private static void libgit2push(File gitDir, String currentRemote, ApplicationInteractor applicationInteractor)
            throws ConfigurationManagementException {
        try {
            GitCredentialsProvider credentialsProvider = new GitCredentialsProvider(applicationInteractor);
            // Passes the canonical path of the .git directory, not the work tree; an IOException
            // from resolving the path is wrapped as a ConfigurationManagementException.
            libgit2NativePush(gitDir.getCanonicalPath(), currentRemote, applicationInteractor, credentialsProvider);
        } catch (IOException e) {
            throw new ConfigurationManagementException(e);
        }
    }

    private static Iterable<PushResult> JGitpush(Git git,
                                                 ProgressMonitor progressMonitor,
                                                 String remoteName) throws ConfigurationManagementException {
        try {
            PushCommand cmd = git.push();
            // With a null remote the setter is skipped, so JGit uses its default remote.
            if (remoteName != null) {
                cmd.setRemote(remoteName);
            }
            // Force is off, so the remote rejects updates that are not fast-forward and reports
            // this through the per-ref status rather than overwriting.
            return cmd.setForce(false)
                      .setProgressMonitor(progressMonitor).call();
        } catch (Exception e) {
            String message = e.getMessage();            
            // When the message mentions origin, GitAdapter.assertHasOrigin is called before the
            // error is wrapped; if it returns normally, the original exception is wrapped in the
            // GitException below.
            if (message != null && message.contains("origin")){
                GitAdapter.assertHasOrigin(git);
            }
            throw new GitException(e);
        }
    }

    @Override
    public String getDescription() {
        return GitResources.getString("customization.push");
    }

    public boolean canCancel() {
        return false;
    }

    /**
     * Implemented in the cmlink_jni_git library; the interactor and credentials provider are
     * passed as plain Objects for the native side.
     */
    private static native void libgit2NativePush(String gitDir,
                                                 String currentRemote,
                                                 Object applicationInteractor,
                                                 Object credentialsProvider);
}

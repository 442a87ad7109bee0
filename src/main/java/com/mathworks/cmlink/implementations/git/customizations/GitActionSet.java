/*
 * Holds what git actions share and hands it out through getters: the Git handle, the application
 * interactor, the head change and status broadcasters, the external change detector and the
 * progress monitor. Exception handlers are not stored. Each provideExceptionHandler call builds a
 * new one around the interactor's own handler and a parent component for dialogs, and the
 * no-argument form uses the application's parent frame. Every field is final and set once in the
 * constructor.
 */
package com.mathworks.cmlink.implementations.git.customizations;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.StatusBroadcaster;
import com.mathworks.cmlink.implementations.git.GitExternalChangeDetector;
import com.mathworks.cmlink.implementations.git.exception.GitExceptionHandler;
import com.mathworks.cmlink.implementations.git.head.HeadCommitInformationProvider;
import com.mathworks.cmlink.implementations.git.progress.GitProgressMonitor;

import java.awt.Component;
import java.awt.Frame;

import org.eclipse.jgit.api.Git;

/**
 * A place to put components related to git actions.
 */
public class GitActionSet {
    private final Git fGit;
    private final ApplicationInteractor fApplicationInteractor;
    private final HeadCommitInformationProvider fHeadChangeBroadcaster;
    private final StatusBroadcaster fStatusBroadcaster;
    private final GitProgressMonitor fProgressMonitor;
    private final GitExternalChangeDetector fExternalChangeDetector;

    /**
     * The external change detector parameter comes before the progress monitor, which is the
     * reverse of the field order.
     */
    public GitActionSet(final Git git,
                        final ApplicationInteractor applicationInteractor,
                        final HeadCommitInformationProvider headChangeBroadcaster,
                        final StatusBroadcaster statusBroadcaster,
                        final GitExternalChangeDetector externalChangeDetector,
                        final GitProgressMonitor progressMonitor) {
        fGit = git;
        fApplicationInteractor = applicationInteractor;
        fExternalChangeDetector = externalChangeDetector;
        fHeadChangeBroadcaster = headChangeBroadcaster;
        fStatusBroadcaster = statusBroadcaster;
        fProgressMonitor = progressMonitor;
    }

    public Git getGit() {
        return fGit;
    }

    public GitExceptionHandler provideExceptionHandler() {
        // The parent frame is fetched from the interactor on every call, so a changed frame is
        // picked up.
        return provideExceptionHandler(getApplicationInteractor().getParentFrame());
    }

    public GitExternalChangeDetector getexternalChangeDetector() {
        return fExternalChangeDetector;
    }

    public GitExceptionHandler provideExceptionHandler(final Component parentComponent) {
        // Each call returns a new handler bound to the given component.
        return new GitExceptionHandler(fApplicationInteractor.getExceptionHandler(), parentComponent);
    }

    public GitProgressMonitor getProgressMonitor() {
        return fProgressMonitor;
    }

    public Frame getParentFrame() {
        // Not cached; read from the interactor on each call.
        return fApplicationInteractor.getParentFrame();
    }

    public HeadCommitInformationProvider getHeadChangeBroadcaster() {
        return fHeadChangeBroadcaster;
    }

    public StatusBroadcaster getStatusBroadcaster() {
        return fStatusBroadcaster;
    }

    public ApplicationInteractor getApplicationInteractor() {
        return fApplicationInteractor;
    }
}

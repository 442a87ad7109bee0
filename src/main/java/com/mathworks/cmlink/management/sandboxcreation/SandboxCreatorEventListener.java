package com.mathworks.cmlink.management.sandboxcreation;

import com.mathworks.cmlink.util.internalapi.InternalCMRepository;

import java.io.File;

/**
 * This interface defines callbacks to be implemented to get update on the progress of the
 * sandbox progress.
 */
public interface SandboxCreatorEventListener {

    /**
     * The method is called when the repository path is updated during the creation of sandbox.
     * @param viewName - the repository path to be used to create sandbox.
     */
    void repositoryPathChanged(String viewName);

    /**
     * The method is called when the Sandbox Root has been set by the sandbox creator.
     * @param sandboxRoot - user specified location of the sandbox root.
     */
    void sandboxRootChanged(File sandboxRoot);

    /**
     * Called when detect changes, and we determine that we have a new CMRepository object available.
     */
    void  sourceControlRepositoryChanged(InternalCMRepository repository);

    /**
     * The method is called when the strategy has started the sandbox creation.
     * @param progressMessage - notifies the progress of the sandbox creation.
     */
    void progressMessage(String progressMessage);

    /**
     * The method is invoked once, by the sandbox creator *before* sandboxCreation start.
     */
    void actionStarted();

    /**
     * The method is called when the sandbox creation has finished.
     */
    void actionFinished(boolean success);
}

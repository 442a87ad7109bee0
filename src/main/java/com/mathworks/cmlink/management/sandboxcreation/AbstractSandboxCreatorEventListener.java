/*
 * Gives an empty body to every SandboxCreatorEventListener callback, so a subclass overrides only
 * the events it needs and the rest are ignored.
 */
package com.mathworks.cmlink.management.sandboxcreation;

import com.mathworks.cmlink.util.internalapi.InternalCMRepository;

import java.io.File;

/**
 * @see SandboxCreatorEventListener
 */
public abstract class AbstractSandboxCreatorEventListener implements SandboxCreatorEventListener {

    @Override public void repositoryPathChanged(String repositoryPath) { }

    @Override public void sourceControlRepositoryChanged(InternalCMRepository repository) { }

    @Override public void progressMessage(String message) { }

    @Override public void actionStarted() { }

    @Override public void actionFinished(boolean success) { }

    @Override public void sandboxRootChanged(File sandboxRoot) { }

}

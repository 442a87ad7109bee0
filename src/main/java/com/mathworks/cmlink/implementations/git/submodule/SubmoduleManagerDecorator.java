/*
 * Forwards every SubmoduleManager call unchanged to a wrapped manager, so subclasses override only
 * the calls they extend and call super for the rest. Because the wrapped manager can itself be a
 * decorator, several can be stacked, each adding its own behaviour around the same base manager.
 */
package com.mathworks.cmlink.implementations.git.submodule;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;

import java.io.File;
import java.util.Collection;

import org.eclipse.jgit.api.Git;

public class SubmoduleManagerDecorator implements SubmoduleManager
{

    /**
     * The manager every call goes to; the decorator keeps no other state.
     */
    private final SubmoduleManager fSubmoduleManager;

    public SubmoduleManagerDecorator(final SubmoduleManager submoduleManager)
    {
        fSubmoduleManager = submoduleManager;
    }

    @Override
    public ProgressController getProgressController()
    {
        // Progress comes from the wrapped manager, so tasks started by the base manager can be
        // seen through any decorator.
        return fSubmoduleManager.getProgressController();
    }

    @Override
    public void add(
        final String localPath, final String uri, final ApplicationInteractor interactor) throws ConfigurationManagementException
    {
        fSubmoduleManager.add(localPath, uri, interactor);
    }

    @Override
    public void remove(final String submoduleName) throws ConfigurationManagementException
    {
        fSubmoduleManager.remove(submoduleName);
    }

    @Override
    public Collection<Submodule> listSubModules() throws ConfigurationManagementException
    {
        return fSubmoduleManager.listSubModules();
    }

    @Override
    public void fetch(final Submodule submodule, final ApplicationInteractor interactor)
        throws ConfigurationManagementException
    {
        fSubmoduleManager.fetch(submodule, interactor);
    }

    @Override
    public void push(final Submodule submodule, final ApplicationInteractor interactor)
        throws ConfigurationManagementException
    {
        fSubmoduleManager.push(submodule, interactor);
    }

    @Override
    public void update(final Submodule submodule, final ApplicationInteractor interactor)
        throws ConfigurationManagementException
    {
        fSubmoduleManager.update(submodule, interactor);
    }
    @Override
    public File getGitRoot() {
      return fSubmoduleManager.getGitRoot();
    }

    @Override
    public Git generateGit(final Submodule child) throws ConfigurationManagementException {
      // Passes through unchanged, so closing the returned Git is still the caller's job.
      return fSubmoduleManager.generateGit(child);
    }
}

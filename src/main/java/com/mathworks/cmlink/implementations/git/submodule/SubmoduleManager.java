/*
 * Operations on the submodules of one repository, implemented by a base manager and by decorators
 * that forward to another manager and add side effects.
 */
package com.mathworks.cmlink.implementations.git.submodule;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;

import java.io.File;
import java.util.Collection;

import org.eclipse.jgit.api.Git;

public interface SubmoduleManager
{
    ProgressController getProgressController();

    void add(final String localPath, final String uri, final ApplicationInteractor interactor) throws ConfigurationManagementException;

    /**
     * The base implementation treats the argument as the submodule's path and falls back to using
     * it as the section name.
     */
    void remove(final String submoduleName) throws ConfigurationManagementException;

    Collection<Submodule> listSubModules() throws ConfigurationManagementException;

    void fetch(final Submodule submodule, final ApplicationInteractor interactor) throws ConfigurationManagementException;

    void push(final Submodule submodule, final ApplicationInteractor interactor) throws ConfigurationManagementException;

    void update(final Submodule submodule, final ApplicationInteractor interactor) throws ConfigurationManagementException;
    /**
     * In the base implementation this is the .git directory.
     */
    File getGitRoot();
    /**
     * Returns a new Git on the child's repository; the caller must close it.
     */
    Git generateGit(final Submodule child) throws ConfigurationManagementException;
}

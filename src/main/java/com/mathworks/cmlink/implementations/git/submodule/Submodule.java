package com.mathworks.cmlink.implementations.git.submodule;

import com.mathworks.toolbox.shared.computils.util.Unique;

import org.eclipse.jgit.submodule.SubmoduleStatus;

/**
 * These are returned by SubmoduleManager.listSubModules and passed back to fetch, push, update and
 * generateGit.
 */
public interface Submodule extends Unique
{
    String getPath();

    String getUri();

    /**
     * The current status of this submodule, as reported by JGit's <code>SubmoduleStatusCommand</code>.
     *
     * @return The current status of this submodule.
     */
    SubmoduleStatus getStatus();
}

package com.mathworks.cmlink.util.path;

/**
 * Allows listening for updates to projectSandboxPath
*/
public interface PathChangeListener
{
    /**
     * Receives the new path and the object that made the change. The source is null when
     * RepositoryPathModel.setPath(path) is used.
     */
    void pathChanged(String sandboxDirectoryPath, Object source);
}

package com.mathworks.cmlink.util.adapter.internal.api;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.RepositorySupportedFeature;

import java.awt.Frame;
import java.io.File;

/**
 * Interface to handle a repository.
 */
public interface InternalCMRepository extends InternalCMInteractor
{
    /** 
     * Populate the given folder/sandboxDir with an image of the
     * given repository, and create the meta information to make them
     * a sandbox.
     */
    public void retrieveSandboxFromRepository( String repositoryPath, File sandboxDir )
        throws ConfigurationManagementException;

    /** Prompts the user to select a repository path. */
    public String browseForRepositoryPath( String sandboxPath, Frame parent )
        throws ConfigurationManagementException;

    /**
     * With minimum user intervention, convert the folder
     * to a sandbox, without changing any of its contents.
     * If contents don't exist in the repository, the convert
     * can fail.
     * @param folder
     * @throws ConfigurationManagementException if the conversion fails
     */
    public void convertFolderToSandbox( File folder )
        throws ConfigurationManagementException;

    /** Test whether the repository supports the particular feature. */
    public boolean isFeatureSupported(RepositorySupportedFeature feature);    
}

package com.mathworks.cmlink.util.internalapi;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;

import java.io.File;

/**
 * Creates adapters and repositories for a configuration management system.
 */
public interface InternalCMAdapterFactory {

    /**
     * Return true if the directory supplied should be controlled by this adapter.
     *
     * @param _sandboxDir the root sandbox directory path to be tested
     * @return true if it decides it can be an adapter for the selected directory
     */
    public boolean isDirSandboxForThisAdapter(File _sandboxDir);

    /**
     * Return an adapter for the specified sandbox directory.
     *
     * @return instance of the adapter
     */
    public InternalCMAdapter getAdapterForThisSandboxDir(File _projectDir, ApplicationInteractor _potentialAppInteractor)
            throws ConfigurationManagementException;


    /**
     * Return a repository caller for the CM system.
     *
     * @return instance of the repository
     */
    public InternalCMRepository
            getRepository(ApplicationInteractor _potentialAppInteractor);


    /**
     * Return the name of the configuration management software.
     *
     * @return name of the configuration management software
     */
    public String getName();


    /**
     * Return the description of the configuration management software.
     *
     * @return description
     */
    public String getDescription();

    /**
     * Should provide a uniquely identifying ID
     *
     * @return string containing ID
     */
    public String getID();

}

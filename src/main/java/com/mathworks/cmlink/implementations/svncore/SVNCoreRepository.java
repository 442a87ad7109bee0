package com.mathworks.cmlink.implementations.svncore;

import com.mathworks.cmlink.api.CMRepository;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.Revision;

import java.io.File;
import java.util.Collection;

/**
 * Subversion operations added on top of CMRepository. They list the top-level directories under a
 * location, check that a location exists, and list revisions and tags. They also create a local
 * repository, but only where isRepositoryCreationSupported reports it.
 */
public interface SVNCoreRepository extends CMRepository
{
    /**
     * @param fileLocation a repository file location
     * @return a collection of all projects that were directly under the specified repository path
     * @throws ConfigurationManagementException
     */
    public Collection<SVNCoreFileLocation> getRootDirectoriesInRepository(SVNCoreFileLocation fileLocation)
        throws ConfigurationManagementException;

    /**
     * Verify that a path exists in the Subversion repository.
     *
     * @param location The location to check
     * @throws ConfigurationManagementException
     *
     */
    public void assertRepositoryLocationExists(SVNCoreFileLocation location)
        throws ConfigurationManagementException;

    /**
     * @param fileLocation a repository path.
     * @return a collection with all possible available repository revisions for the specified repository path.
     * @throws ConfigurationManagementException
     */
    public Collection<Revision> getRevisionsFor(SVNCoreFileLocation fileLocation)
        throws ConfigurationManagementException;

    /**
     * @param parent The path to look up tags for
     * @return a collection of tag names
     * @throws ConfigurationManagementException
     */

    Collection<String> getTags(String parent)
        throws ConfigurationManagementException;

    /**
     * @return Whether repository creation is supported.
     */
    public boolean isRepositoryCreationSupported();

    /**
     * Create a repository at the given path.
     *
     * @param path A File that represents the Location of the local repository
     * @return A URL that points to the newly created repository
     * @throws ConfigurationManagementException Exception can be thrown if something goes wrong attempting to create the new
     *                                          repository
     */
    public String createRepository(File path)
        throws ConfigurationManagementException;

}

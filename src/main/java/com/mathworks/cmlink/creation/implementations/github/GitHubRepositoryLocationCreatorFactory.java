/*
 * Supplies GitHub creators for Git projects. It uses the shared URL override when one is set and
 * the default API URL otherwise.
 */
package com.mathworks.cmlink.creation.implementations.github;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.creation.api.RepositoryLocationCreator;
import com.mathworks.cmlink.creation.api.RepositoryLocationCreatorFactory;

/**
 * {@code RepositoryLocationCreatorFactory} for producing {@code GitHubRepositoryLocationCreator}s.
 */
public class GitHubRepositoryLocationCreatorFactory implements RepositoryLocationCreatorFactory
{
    /**
     * A null value means the default API URL. Being public, static and volatile, it is also read
     * by the SVN factory.
     */
    public static volatile String URL = null;

    @Override
    public RepositoryLocationCreator produce(ApplicationInteractor interactor)
    {
        // Reading the field once into a local keeps a concurrent reset to null from slipping
        // between the check and the constructor call.
        final String url = URL;
        if (url == null)
        {
            return new GitHubRepositoryLocationCreator();
        }
        else
        {
            return new GitHubRepositoryLocationCreator(url);
        }
    }

    @Override
    public boolean supports(String sourceControl)
    {
        return "Git".equals(sourceControl);
    }
}

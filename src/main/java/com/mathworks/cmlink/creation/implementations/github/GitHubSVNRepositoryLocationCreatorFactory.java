/*
 * Supplies GitHub creators for SVN projects. Each one creates the repository exactly as the Git
 * variant does, then points the location at its trunk folder, and it honours the same URL
 * override.
 */
package com.mathworks.cmlink.creation.implementations.github;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.creation.api.ImmutableRepositoryLocation;
import com.mathworks.cmlink.creation.api.RepositoryLocation;
import com.mathworks.cmlink.creation.api.RepositoryLocationCreator;
import com.mathworks.cmlink.creation.api.RepositoryLocationCreatorFactory;

/**
 * {@code RepositoryLocationCreatorFactory} for producing SVN {@code GitHubRepositoryLocationCreator}s.
 */
public class GitHubSVNRepositoryLocationCreatorFactory implements RepositoryLocationCreatorFactory
{
    @Override
    public RepositoryLocationCreator produce(ApplicationInteractor interactor)
    {
        final String url = GitHubRepositoryLocationCreatorFactory.URL;
        // Resolves a null override to DEFAULT_URL, so auto-init stays on, just as in the Git
        // factory.
        return new GitHubRepositoryLocationCreator(url == null ? GitHubRepositoryLocationCreator.DEFAULT_URL : url) {
            @Override
            public RepositoryLocation create() throws ConfigurationManagementException
            {
                final RepositoryLocation location = super.create();
                // Only the source control specifier gains the suffix, so a specifier X becomes
                // X/trunk. The web URL is passed through unchanged.
                return ImmutableRepositoryLocation.newLocation(
                        location.getSourceControlSpecifier() + "/trunk", location.getWebUrl());
            }
        };
    }

    @Override
    public boolean supports(String sourceControl)
    {
        return "SVN".equals(sourceControl);
    }
}

/*
 * Factory that reports by name whether it supports a creator and produces one bound to an
 * ApplicationInteractor.
 */
package com.mathworks.cmlink.creation.api;

import com.mathworks.cmlink.api.ApplicationInteractor;

public interface RepositoryLocationCreatorFactory
{
    RepositoryLocationCreator produce(ApplicationInteractor interactor);

    boolean supports(String name);
}

/*
 * Supplies Git folder-based creators: produce builds a new creator around the given interactor on
 * each call, and supports accepts only the exact, case-sensitive string "Git", giving false for
 * null.
 */
package com.mathworks.cmlink.creation.implementations.file;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.creation.api.RepositoryLocationCreator;
import com.mathworks.cmlink.creation.api.RepositoryLocationCreatorFactory;

public class GitFileRepositoryLocationCreatorFactory implements RepositoryLocationCreatorFactory {
    public RepositoryLocationCreator produce(ApplicationInteractor applicationInteractor) {
        return new GitFileRepositoryLocationCreator(applicationInteractor);
    }

    public boolean supports(String repositoryType) {
        return "Git".equals(repositoryType);
    }
}

/*
 * Supplies SVN folder-based creators: produce builds a new creator around the given interactor on
 * each call, and supports accepts only the exact, case-sensitive string "SVN", giving false for
 * null.
 */
package com.mathworks.cmlink.creation.implementations.file;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.creation.api.RepositoryLocationCreator;
import com.mathworks.cmlink.creation.api.RepositoryLocationCreatorFactory;

public class SVNFileRepositoryLocationCreatorFactory implements RepositoryLocationCreatorFactory {

    public RepositoryLocationCreator produce(ApplicationInteractor applicationInteractor) {
        return new SVNFileRepositoryLocationCreator(applicationInteractor);
    }

    public boolean supports(String repositoryType) {
        return "SVN".equals(repositoryType);
    }
}

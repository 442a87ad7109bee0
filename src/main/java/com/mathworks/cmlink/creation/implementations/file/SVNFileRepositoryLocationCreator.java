/*
 * Creates a Subversion repository in the chosen empty folder through the built-in SVN adapter and
 * returns the path string that adapter reports.
 */
package com.mathworks.cmlink.creation.implementations.file;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.svnkitintegration.BuiltInSVNAdapterFactory;
import com.mathworks.cmlink.implementations.svnkitintegration.BuiltInSVNRepository;
import com.mathworks.cmlink.util.events.CMRepositoryDecorator;

import java.io.File;

public class SVNFileRepositoryLocationCreator extends BrowseToFileBasedRepositoryCreator {

    /**
     * Kept here because the base class holds its copy privately, and createRepository needs the
     * interactor to get the SVN adapter.
     */
    private final ApplicationInteractor fApplicationInteractor;

    public SVNFileRepositoryLocationCreator(ApplicationInteractor applicationInteractor) {
        super(applicationInteractor);
        fApplicationInteractor = applicationInteractor;
    }

    @Override
    protected String createRepository(File file) throws ConfigurationManagementException {
        // The adapter's repository comes wrapped in a CMRepositoryDecorator, so extractDelegate
        // pulls out the BuiltInSVNRepository whose createRepository builds the repository.
        return CMRepositoryDecorator.extractDelegate(
                new BuiltInSVNAdapterFactory().getRepository(fApplicationInteractor),
                BuiltInSVNRepository.class).createRepository(file);
    }

}

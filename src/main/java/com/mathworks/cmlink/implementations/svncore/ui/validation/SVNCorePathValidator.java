/*
 * Checks Subversion repository locations in two ways: a quick prefix test on the URL scheme, and a
 * full check that connects to the repository and asserts the location exists there.
 */
package com.mathworks.cmlink.implementations.svncore.ui.validation;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.svncore.SVNCoreFileLocation;
import com.mathworks.cmlink.implementations.svncore.SVNCoreRepository;
import com.mathworks.cmlink.util.path.PathValidator;

public class SVNCorePathValidator implements PathValidator {
    private final SVNCoreRepository fRepository;

    public SVNCorePathValidator(SVNCoreRepository repository) {
        fRepository = repository;
    }

    @Override
    public boolean validate(String locationName) throws ConfigurationManagementException {
        fRepository.connect();
        SVNCoreFileLocation containerLocation = new SVNCoreFileLocation(locationName);
        fRepository.assertRepositoryLocationExists(containerLocation);
        return true;
    }

    @Override
    public boolean validateSyntax(String locationName) {
        return locationName.startsWith("file:///") ||
            locationName.startsWith("http://")  ||
            locationName.startsWith("https://") ||
            locationName.startsWith("svn://") ||
            locationName.startsWith("svn+ssh:");
    }
}

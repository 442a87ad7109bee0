/*
 * Wraps another SVNLogGenerator and forwards each getRevisionsForFile call to it unchanged,
 * returning its result and letting its exceptions propagate.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.revision;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.Revision;

import java.io.File;
import java.util.Collection;

public class SVNLogGeneratorDecorator implements SVNLogGenerator {
    private final SVNLogGenerator delegate;
    public SVNLogGeneratorDecorator(SVNLogGenerator delegate) {
        this.delegate = delegate;
    }

    public Collection<Revision> getRevisionsForFile(File file) throws ConfigurationManagementException {
        return delegate.getRevisionsForFile(file);
    }
}

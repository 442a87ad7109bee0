/*
 * Decorator that forwards ID, transform and canTransform to the wrapped strategy unchanged and
 * only replaces toString, so a wrapped strategy can be shown to users under a readable label.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors.externals.creation.transformers;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.svncore.resources.SVNResources;

public class DisplayableSpecificationStrategy implements RepositorySpecificationStrategy {
    private final RepositorySpecificationStrategy fRepositorySpecificationStrategy;

    public DisplayableSpecificationStrategy(final RepositorySpecificationStrategy repositorySpecificationStrategy) {
        this.fRepositorySpecificationStrategy = repositorySpecificationStrategy;
    }

    @Override
    public String getID() {
        return fRepositorySpecificationStrategy.getID();
    }

    @Override
    public String transform(final String url) throws ConfigurationManagementException {
        return fRepositorySpecificationStrategy.transform(url);
    }

    @Override
    public boolean canTransform(final String url) {
        return fRepositorySpecificationStrategy.canTransform(url);
    }

    @Override
    public String toString() {
        // Looks up the resource string keyed by the wrapped strategy's ID, such as the ID constant
        // of each specifier, with no format arguments.
        return SVNResources.getString(getID(), new String[0]);
    }
}

/*
 * Contract for one way of writing an external's URL: canTransform tells whether the style applies,
 * transform rewrites the URL and getID names the style.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors.externals.creation.transformers;

import com.mathworks.cmlink.api.ConfigurationManagementException;

public interface RepositorySpecificationStrategy {
    String getID();

    String transform(String url) throws ConfigurationManagementException;

    boolean canTransform(String url);
}

package com.mathworks.cmlink.util.path;

import com.mathworks.cmlink.api.ConfigurationManagementException;

/**
 * Provide at least a syntactical sanity check, possibly also verify its integrity against a repository.
 */
public interface PathValidator
{
    /**
     * Do not use this from the event dispatch thread
     */
    boolean validate( String path ) throws ConfigurationManagementException;

    /**
     * Checks only the form of the path. Unlike validate, it declares no
     * ConfigurationManagementException.
     */
    boolean validateSyntax( String path );
}

/*
 * Configuration-management exception whose message is looked up in the creation resources by
 * identifier, with args filled into that message.
 */
package com.mathworks.cmlink.creation.api.exception;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.creation.api.resources.RepositoryCreationResources;

public class RepositoryCreationException extends ConfigurationManagementException
{
    public RepositoryCreationException(String identifier, Object... args)
    {
        super(RepositoryCreationResources.getString(identifier, args));
    }
}

/*
 * Creator contract: list the required inputs, set a value for each with setInformation, which
 * returns the creator for chaining, then call create, which may throw
 * ConfigurationManagementException.
 */
package com.mathworks.cmlink.creation.api;

import com.mathworks.cmlink.api.ConfigurationManagementException;

import java.util.Collection;

public interface RepositoryLocationCreator
{
    String getName();
    String getDescription();
    RepositoryLocation create() throws ConfigurationManagementException;

    Collection<InputData<?>> listRequiredInputs();

    <T> RepositoryLocationCreator setInformation(InputData<T> input, T value);
    <T> T getInformation(InputData<T> input);
}

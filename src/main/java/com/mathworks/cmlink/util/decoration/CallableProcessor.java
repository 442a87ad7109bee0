/*
 * Declares a hook that runs a callable action and returns its result, reporting failures as
 * ConfigurationManagementException.
 */
package com.mathworks.cmlink.util.decoration;

import com.mathworks.cmlink.api.ConfigurationManagementException;

import java.util.concurrent.Callable;

public interface CallableProcessor {
    <T> T processCallable(Callable<T> clientAction) throws ConfigurationManagementException;
}

/*
 * A contract for reading, adding and clearing the URLs of a remote named by a string, with
 * failures reported as ConfigurationManagementException.
 */
package com.mathworks.cmlink.implementations.git.remote;

import com.mathworks.cmlink.api.ConfigurationManagementException;

import java.util.Collection;

public interface RemoteManager {
    Collection<String> getRemoteUrl(String remote) throws ConfigurationManagementException;

    void addURI(String url, String remote) throws ConfigurationManagementException;

    void clearRemotesUris(String remote) throws ConfigurationManagementException;
}

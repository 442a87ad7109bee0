/*
 * Declares what a submodule request exposes: the remote repository, the folder path, and a
 * validate step that throws ConfigurationManagementException when the request is not acceptable.
 */
package com.mathworks.cmlink.implementations.git.ui.submodule.specification;

import com.mathworks.cmlink.api.ConfigurationManagementException;

public interface SubmoduleSpecification {

    String getRemote();

    String getPath();

    void validate() throws ConfigurationManagementException;

}

package com.mathworks.cmlink.management.sandboxcreation;

import com.mathworks.cmlink.api.ConfigurationManagementException;

import java.io.File;

/**
 * Strategy for creating a sandbox.
 */
public interface SandboxCreationStrategy<E extends Exception> {

    /**
     *  Creates a Sandbox using the current strategy as configured
     * @param sandboxRoot location of the sandbox to be created
     * @param viewName  repository path to be used to create the sandbox
     * @throws ConfigurationManagementException
     *               if the creation of sandbox fails for any reason
     */
    void create(final File sandboxRoot, String viewName) throws ConfigurationManagementException;

    /**
     * Validation failures are thrown as the strategy's own type E, unlike create, which throws
     * ConfigurationManagementException.
     */
    void validateRepositoryPath(String viewName) throws E;

    /**
     * Reports any non-fatal issues encountered since the strategy was configured or since
     * reportNonFatalIssues was last called. If there were problems encountered that did not
     * cause strategy configuration to fail, they are reported when this method is called. This is
     * done when the user needs to be alerted to a problem but not be prevented from moving
     * forward. If there are no accumulated issues, the method returns null.
     *
     * @return an Exception that describes non-fatal problems or null if there were no accumulated
     * problems
     */
    Exception reportNonFatalIssues();
}

package com.mathworks.cmlink.util.exceptions;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.toolbox.shared.computils.types.NonFatal;

/**
 * An exception that occurs that a user should know about, but doesn't necessarily cause a
 * problem.
 */
public class NonFatalConfigurationManagementException extends ConfigurationManagementException
                                                      implements NonFatal {
    /**
     * Both constructors require a cause to wrap; only the NonFatal marker sets this apart from a
     * plain ConfigurationManagementException.
     */
    public NonFatalConfigurationManagementException(final Exception _cause) {
        super(_cause);
    }

    public NonFatalConfigurationManagementException(final String _msg, final Exception _cause) {
        super(_msg, _cause);
    }
}

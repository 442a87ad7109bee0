/*
 * Wraps a message as a non-fatal configuration-management exception, passing a null cause to the
 * parent constructor.
 */
package com.mathworks.cmlink.implementations.git.exception;

import com.mathworks.cmlink.util.exceptions.NonFatalConfigurationManagementException;

public class NonFatalGitException extends NonFatalConfigurationManagementException {
    public NonFatalGitException(final String message) {
        super(message, null);
    }
}

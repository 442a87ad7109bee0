/*
 * Builds configuration management exceptions whose message is passed through a set of SVN error
 * cases, and appends a hint from the first case that recognises it. The cause-only constructor
 * takes the cause's message but skips augmentation when the cause is already one of these
 * exceptions, so a hint is not appended twice.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.fail;

import com.mathworks.cmlink.api.ConfigurationManagementException;

import java.util.Collection;
import java.util.Collections;

/**
 * ConfigurationManagementException with SVN specific behaviour to
 * augment error messages.
 */
public class SVNMessageAugmentingException extends ConfigurationManagementException
{
    /**
     * Holds a single case, so only messages carrying the E155011 code are augmented.
     */
    private static final Collection<SVNErrorCase> ERROR_CASES =
            Collections.<SVNErrorCase>singleton(new SVNOutOfDateErrorCase());

    protected SVNMessageAugmentingException(final String message)
    {
        super(augment(message));
    }

    protected SVNMessageAugmentingException(final String message,
                                            final Exception cause)
    {
        super(augment(message), cause);
    }

    protected SVNMessageAugmentingException(final Exception cause)
    {
        super(extractMessage(cause), cause);
    }

    private static String extractMessage(final Exception cause)
    {
        final String message = cause.getMessage();
        return (cause instanceof SVNMessageAugmentingException)
            ? message
                : augment(message);
    }

    /**
     * First match wins. A null message, or one no case handles, is returned unchanged.
     */
    private static String augment(final String message)
    {
        for (SVNErrorCase errorCase : ERROR_CASES)
        {
            if (errorCase.canHandle(message))
            {
                return errorCase.augment(message);
            }
        }

        return message;
    }
}

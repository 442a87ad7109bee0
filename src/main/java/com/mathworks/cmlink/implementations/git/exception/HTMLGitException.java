package com.mathworks.cmlink.implementations.git.exception;

/**
 * Marker type whose message the exception handler displays with HTML rendering enabled by default.
 */
public class HTMLGitException extends GitException {

    /**
     * @param reason The message the GitException will display.
     */
    public HTMLGitException(final String reason) {
        super(reason);
    }
}

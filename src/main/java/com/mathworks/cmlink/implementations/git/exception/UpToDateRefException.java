/*
 * Git exception signalling that a pushed remote ref was already current.
 */
package com.mathworks.cmlink.implementations.git.exception;

public class UpToDateRefException extends GitException {

    public UpToDateRefException(final String reason) {
        super(reason);
    }
}

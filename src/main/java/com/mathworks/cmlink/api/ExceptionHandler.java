/*
 * Takes an exception with a message, either to handle, optionally with a flag, or to log.
 */
package com.mathworks.cmlink.api;

public interface ExceptionHandler {
    void handle(Exception exception, String message);

    void handle(Exception exception, boolean flag, String message);

    void log(Exception exception, String message);
}

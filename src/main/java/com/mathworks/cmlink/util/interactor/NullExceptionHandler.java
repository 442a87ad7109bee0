/*
 * Implements ExceptionHandler by discarding every exception and message passed to its three
 * methods, fatal or not.
 */
package com.mathworks.cmlink.util.interactor;

import com.mathworks.cmlink.api.ExceptionHandler;

public class NullExceptionHandler implements ExceptionHandler {
    public void handle(Exception e, String context) { }
    public void handle(Exception e, boolean fatal, String context) { }
    public void log(Exception e, String message) { }
}

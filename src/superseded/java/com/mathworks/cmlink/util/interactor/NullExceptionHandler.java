/*
 * ExceptionHandler that discards every exception, message and giveUp flag passed to it.
 */
package com.mathworks.cmlink.util.interactor;

import com.mathworks.cmlink.api.ExceptionHandler;

public class NullExceptionHandler implements ExceptionHandler {

    public void handle(Exception exception, String message) {}

    public void handle(Exception exception, boolean giveUp, String message) {}
}

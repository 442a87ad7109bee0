/*
 * Adapts a cmlink API exception handler, which also takes a system name, to the computils handler
 * interface by passing the adapter's short name.
 */
package com.mathworks.cmlink.util;

import com.mathworks.cmlink.util.internalapi.InternalCMAdapter;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;

public class CmlinkExceptionUtils {

    public static ExceptionHandler adapt(final com.mathworks.cmlink.api.ExceptionHandler
                                                 exceptionHandler,
                                         final InternalCMAdapter cmAdapter) {

        return new ExceptionHandler() {
            public void handle(Exception exception) {
                // The short name is read again on each handle call.
                exceptionHandler.handle(exception, cmAdapter.getShortSystemName());
            }
        };
    }
}

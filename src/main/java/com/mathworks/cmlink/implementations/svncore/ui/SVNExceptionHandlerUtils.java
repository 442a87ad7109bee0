/*
 * Wraps a cmlink API exception handler so it can serve where the toolbox ExceptionHandler
 * interface is expected.
 */
package com.mathworks.cmlink.implementations.svncore.ui;

import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;

public class SVNExceptionHandlerUtils
{
    public static ExceptionHandler adapt(final com.mathworks.cmlink.api.ExceptionHandler exceptionHandler)
    {
        return new ExceptionHandler()
        {
            public void handle(Exception e)
            {
                // Each exception is forwarded tagged with the fixed "SVN" label.
                exceptionHandler.handle(e, "SVN");
            }
        };
    }
}

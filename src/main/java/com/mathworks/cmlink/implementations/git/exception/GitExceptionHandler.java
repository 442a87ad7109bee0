/*
 * Reports exceptions from the Git integration: each one is logged through the supplied cmlink
 * handler under the tool name "Git", then shown in an error dialog parented to the given
 * component.
 */
package com.mathworks.cmlink.implementations.git.exception;

import com.mathworks.toolbox.shared.computils.exceptions.ErrorDialog;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.shared.computils.exceptions.resources.ExceptionResources;

import java.awt.Component;

public class GitExceptionHandler implements ExceptionHandler {
    private final com.mathworks.cmlink.api.ExceptionHandler fExceptionHandler;
    public static final String TOOL_NAME = "Git";
    private final Component fParent;

    public GitExceptionHandler(final com.mathworks.cmlink.api.ExceptionHandler exceptionHandler, final Component parent) {
        fExceptionHandler = exceptionHandler;
        fParent = parent;
    }

    @Override
    public void handle(final Exception exception) {
        // HTML rendering is allowed only for HTMLGitException instances and disabled for every
        // other exception.
        handle(exception, exception instanceof HTMLGitException);
    }

    public void handle(final Exception exception, final boolean allowHtml) {
        // Logging happens before the dialog is built.
        fExceptionHandler.log(exception, TOOL_NAME);
        final ErrorDialog.HtmlPolicy htmlPolicy = allowHtml ? ErrorDialog.HtmlPolicy.ALL : ErrorDialog.HtmlPolicy.NONE;
        new ErrorDialog(ExceptionResources.getString("ui.error.dialog.title"),
                exception, htmlPolicy, fParent).show();
    }
}

// Stand-in for MathWorks' computils library (com.mathworks.toolbox.shared.computils), not the real library.
// A modal error message built from an exception's message (the first one found along its causes).
package com.mathworks.toolbox.shared.computils.exceptions;

import com.mathworks.toolbox.shared.computils.dialogs.HTMLMessageDialog;
import com.mathworks.toolbox.shared.computils.exceptions.resources.ExceptionResources;
import com.mathworks.toolbox.shared.computils.widgets.resources.CompUtilWidgetResources;

import java.awt.Component;
import java.util.Collections;

public class ErrorDialog extends HTMLMessageDialog {
    // ALL shows the message's HTML as HTML; NONE shows it as plain text.
    public enum HtmlPolicy {
        ALL,
        NONE
    }

    public ErrorDialog(String title, Exception exception, HtmlPolicy htmlPolicy, Component parent) {
        super(title, format(messageOf(exception), htmlPolicy), Type.ERROR,
              Collections.singletonMap(CompUtilWidgetResources.getString("ok"), Boolean.TRUE), true, parent);
    }

    private static String messageOf(Throwable exception) {
        for (Throwable current = exception; current != null; current = current.getCause()) {
            String message = current.getMessage();
            if (message != null && !message.isEmpty()) {
                return message;
            }
        }
        return ExceptionResources.getString("ui.error.noMessage", exception.getClass().getName());
    }

    private static String format(String message, HtmlPolicy htmlPolicy) {
        if (htmlPolicy == HtmlPolicy.ALL) {
            return message;
        }
        String escaped = message.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<html>" + escaped.replace("\n", "<br>") + "</html>";
    }
}

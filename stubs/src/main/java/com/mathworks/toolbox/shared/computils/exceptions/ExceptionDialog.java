// Stand-in for MathWorks' computils library (com.mathworks.toolbox.shared.computils), not the real library.
// The error dialog for an exception, with the standard title, plain text and no parent.
package com.mathworks.toolbox.shared.computils.exceptions;

import com.mathworks.toolbox.shared.computils.exceptions.resources.ExceptionResources;

public class ExceptionDialog extends ErrorDialog {
    public ExceptionDialog(Exception exception) {
        super(ExceptionResources.getString("ui.error.dialog.title"), exception, HtmlPolicy.NONE, null);
    }
}

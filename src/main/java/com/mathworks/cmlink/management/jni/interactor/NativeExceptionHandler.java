/*
 * Reports exceptions to the user as an error dialog and ignores the native pointer. Both handle
 * overloads end in the three-argument form, which shows only the exception's message under a
 * resource-based title; the captureStackTrace flag and the friendly message are not used. log does
 * nothing.
 */
package com.mathworks.cmlink.management.jni.interactor;

import com.mathworks.cmlink.api.ExceptionHandler;
import com.mathworks.cmlink.util.resources.CMUtilResources;
import com.mathworks.mwswing.MJOptionPane;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class NativeExceptionHandler implements ExceptionHandler {
    public NativeExceptionHandler(final long applicationInteractorPtr) {
    }

    @Override
    public void handle(final Exception e, final String userFriendlyMessage) {
        handle(e, false, userFriendlyMessage);
    }

    @Override
    public void handle(final Exception e, final boolean captureStackTrace, final String userFriendlyMessage) {
        // invokeLater shows the dialog on the Swing event thread, so the caller returns without
        // waiting for the dialog.
        SwingUtilities.invokeLater(() -> MJOptionPane.showMessageDialog(
                null,
                e.getMessage(),
                CMUtilResources.getString("ui.dialog.error.title"),
                JOptionPane.ERROR_MESSAGE
                )
        );
    }

    @Override
    public void log(final Exception e, final String userFriendlyMessage) {

    }

}

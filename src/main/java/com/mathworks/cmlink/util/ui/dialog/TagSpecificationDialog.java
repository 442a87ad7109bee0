package com.mathworks.cmlink.util.ui.dialog;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.util.internalapi.InternalApplicationInteractor;
import com.mathworks.cmlink.util.resources.CMUtilResources;
import com.mathworks.toolbox.shared.computils.widgets.resources.CompUtilWidgetResources;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;

import javax.swing.SwingUtilities;

/**
 * Single-line tag prompt using the base text field. Enter or OK returns the text; cancel returns
 * null.
 */
public class TagSpecificationDialog extends StringSpecificationDialog {
    private TagSpecificationDialog(InternalApplicationInteractor applicationInteractor) {
        super(applicationInteractor, CMUtilResources.getString("ui.dialog.tag.title"), CompUtilWidgetResources.getString("ok"));
        setName("TagSpecificationDialog");
    }

    /**
     * Retrieve a string from the user.  Shows the dialog on the event dispatch thread and waits for it to close.
     *
     * @param applicationInteractor The dialog's parent
     * @return The text entered by the user (possibly null or the empty string).
     */
    public static String getTag(final InternalApplicationInteractor applicationInteractor)
            throws ConfigurationManagementException {
        // The dialog is created and shown on the event dispatch thread, and get() blocks until it
        // closes. Calling this from that thread would wait forever.
        RunnableFuture<String> future = new FutureTask<String>(new Callable<String>() {
            public String call() throws Exception {
                StringSpecificationDialog dialog = new TagSpecificationDialog(applicationInteractor);
                String input = dialog.acquireInput();
                dialog.dispose();
                return input;
            }
        });

        SwingUtilities.invokeLater(future);
        try {
            return future.get();
        } catch (InterruptedException | ExecutionException e) {
            // Interruption and failures inside the task are both wrapped.
            throw new ConfigurationManagementException(e);
        }
    }
}

package com.mathworks.cmlink.util.ui.dialog;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.util.adapter.wrappers.ApplicationInteractorWrapper;
import com.mathworks.cmlink.util.internalapi.InternalApplicationInteractor;
import com.mathworks.cmlink.util.resources.CMUtilResources;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.util.ResolutionUtils;

import java.awt.AWTKeyStroke;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.RunnableFuture;

import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Multi-line, word-wrapping comment prompt. On cancel, the typed text goes to the CancelAction
 * before the dialog closes.
 */
public class CommentRetrieverDialog extends StringSpecificationDialog {
    private static final Dimension MINIMIUM_SIZE = new Dimension(ResolutionUtils.scaleSize(200), ResolutionUtils.scaleSize(200));
    private static final int EDITOR_HEIGHT = ResolutionUtils.scaleSize(270);
    private static final int EDITOR_WIDTH = ResolutionUtils.scaleSize(500);
    private CancelAction cancelAction;

    /**
     * cancel() calls cancelAction without a null check, so a CancelAction must be supplied.
     */
    private CommentRetrieverDialog(final InternalApplicationInteractor applicationInteractor,
                                   String initialContents,
                                   CancelAction cancelAction) {
        super(applicationInteractor, CMUtilResources.getString("ui.dialog.commitComment"), CMUtilResources.getString("ui.dialog.submit"));
        this.cancelAction = cancelAction;
        setName("CommentRetrieverDialog");

        setMinimumSize(MINIMIUM_SIZE);
        // A null initialContents leaves the editor empty.
        setText(initialContents);
        // Runs after the superclass has fixed its width after pack, so this size replaces it.
        setSize(new Dimension(EDITOR_WIDTH, EDITOR_HEIGHT));
    }

    /**
     * Retrieve a comment string from the user.  Shows the dialog on the event dispatch thread and waits for it to close.
     *
     * @param applicationInteractor The dialog's parent
     * @param initialContent   The text to pre-populate the field with (may be null)
     * @param cancelAction     Notified with the current text when the dialog is cancelled
     * @return The text entered by the user (possibly null or the empty string).
     */
    public static String getComment(ApplicationInteractor applicationInteractor,
                                             String initialContent,
                                             CancelAction cancelAction)
            throws ConfigurationManagementException {
        return getComment(new ApplicationInteractorWrapper(applicationInteractor), initialContent, cancelAction);
    }

    /**
     * Retrieve a comment string from the user.  Shows the dialog on the event dispatch thread and waits for it to close.
     *
     * @param applicationInteractor The dialog's parent
     * @param initialContent   The text to pre-populate the field with (may be null)
     * @param cancelAction     Notified with the current text when the dialog is cancelled
     * @return The text entered by the user (possibly null or the empty string).
     */
    public static String getComment(final InternalApplicationInteractor applicationInteractor,
                                    final String initialContent,
                                    final CancelAction cancelAction)
            throws ConfigurationManagementException {
        // The dialog is built and shown inside the task, so all Swing work runs on the event
        // dispatch thread. The caller blocks in get() until the task finishes, so this must not be
        // called on that thread or it waits forever.
        RunnableFuture<String> future = new FutureTask<String>(new Callable<String>() {
            public String call() throws Exception {
                StringSpecificationDialog dialog = new CommentRetrieverDialog(applicationInteractor, initialContent, cancelAction);
                String input = dialog.acquireInput();
                // Input is captured before dispose releases the window.
                dialog.dispose();
                return input;
            }
        });

        SwingUtilities.invokeLater(future);
        try {
            return future.get();
        } catch (InterruptedException | ExecutionException e) {
            // Interruption and any exception from building or showing the dialog both surface as
            // ConfigurationManagementException.
            throw new ConfigurationManagementException(e);
        }
    }

    @Override
    protected boolean requiresScrollPane() {
        // Long comments scroll instead of growing the dialog.
        return true;
    }

    @Override
    protected JTextComponent createTextEditor() {
        // No action listener, unlike the base text field, so Enter inserts a newline rather than
        // submitting.
        JTextArea textArea = new MJTextArea();
        textArea.setName("StringSpecificationTextArea");
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);

        // Tab and Shift+Tab move focus instead of inserting a tab character, so the buttons can be
        // reached from the keyboard.
        Set<AWTKeyStroke> forward = new HashSet<AWTKeyStroke>();
        forward.add(KeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB, 0));
        textArea.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forward);

        Set<AWTKeyStroke> backward = new HashSet<AWTKeyStroke>();
        backward.add(KeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_MASK));
        textArea.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backward);
        return textArea;
    }

    @Override
    protected void ok() {
        super.ok();
    }

    @Override
    protected void cancel() {
        // The listener sees the text first. The value returned by acquireInput still becomes null.
        cancelAction.onCancel(getText());
        super.cancel();
    }
}

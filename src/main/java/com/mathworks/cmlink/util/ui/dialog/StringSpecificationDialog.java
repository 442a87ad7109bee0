/*
 * Dialog that asks the user for one string. The constructor builds an OK/Cancel panel and an
 * editor from createTextEditor, stacks them in a GroupLayout and sizes the window. acquireInput
 * shows the dialog and, once setVisible(true) returns, reads fString, which ok stores as the
 * editor text and cancel stores as null. Subclasses can swap the editor and wrap it in a scroll
 * pane through requiresScrollPane.
 */
package com.mathworks.cmlink.util.ui.dialog;

import com.mathworks.cmlink.util.internalapi.InternalApplicationInteractor;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.shared.computils.widgets.OkCancelPanel;
import com.mathworks.util.ResolutionUtils;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public class StringSpecificationDialog extends CMLinkDialog {
    private final JTextComponent fCommentEditor;
    private final JComponent fButtonPanel;
    /**
     * Result slot written by ok and cancel and read by acquireInput. The AtomicReference makes the
     * value visible across threads, and it stays null until ok stores text.
     */
    private final AtomicReference<String> fString = new AtomicReference<String>();

    private static final int WINDOW_WIDTH = ResolutionUtils.scaleSize(300);

    protected StringSpecificationDialog(InternalApplicationInteractor applicationInteractor,
                                        String title,
                                        String okButtonTitle) {
        super(title, applicationInteractor.getParentWindow());
        setName("StringSpecificationDialog");

        // The runnables call ok() and cancel() virtually, so subclass overrides also run when the
        // buttons are pressed.
        fButtonPanel = new OkCancelPanel(new Runnable() {
            public void run() {
                ok();
            }
        }, new Runnable() {
            public void run() {
                cancel();
            }
        }, okButtonTitle).getComponent();

        // layoutDialog reads both fCommentEditor and fButtonPanel, so it must come after both are
        // assigned.
        fCommentEditor = createTextEditor();
        layoutDialog();
        // pack sets the preferred height; the width is then replaced with the scaled 300 and that
        // packed height is kept.
        pack();
        setSize(new Dimension(WINDOW_WIDTH, getHeight()));
    }

    protected boolean requiresScrollPane() {
        return false;
    }

    public String acquireInput() {
        // Focus is requested before the dialog is shown, so the editor has focus when the window
        // appears.
        fCommentEditor.requestFocusInWindow();
        setVisible(true);
        return fString.get();
    }

    protected void setText(String content) {
        // Null content leaves the editor as it is rather than clearing it.
        if (null == content) {
            return;
        }
        fCommentEditor.setText(content);
        // With all the text selected, typing replaces the prefilled text.
        fCommentEditor.selectAll();
    }

    protected String getText() {
        return fCommentEditor.getText();
    }

    private void layoutDialog() {
        JComponent editorComponent = fCommentEditor;
        // When a scroll pane is used, the pane is added to the layout in place of the bare editor.
        if (requiresScrollPane()) {
            editorComponent = new MJScrollPane(fCommentEditor);
        }

        GroupLayout layout = new GroupLayout(getContentPane());
        setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);

        // The editor sits above the buttons, and both share the same horizontal span.
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(editorComponent)
                .addComponent(fButtonPanel));
        layout.setHorizontalGroup(layout.createParallelGroup()
                .addComponent(editorComponent)
                .addComponent(fButtonPanel));
    }

    /**
     * Overridable to create the text editor.  Called from the constructor, so overrides must not rely on subclass fields.
     *
     * @return The text editor used.
     */
    protected JTextComponent createTextEditor() {
        JTextField fileSpecField = new MJTextField();
        fileSpecField.setName("TextSpecificationField");
        // Pressing Enter in the single-line field commits the text, the same as the OK button.
        fileSpecField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ok();
            }
        });

        return fileSpecField;
    }

    protected void ok() {
        fString.set(fCommentEditor.getText());
        setVisible(false);
    }

    protected void cancel() {
        // Null lets callers tell a cancel apart from an OK with an empty string.
        fString.set(null);
        setVisible(false);
    }
}

/*
 * Text area editor bound both ways to a Mutable<String>. Every document change is pushed into the
 * model, and model changes made elsewhere are written into the text area. The area starts with the
 * model's current value.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors;

import com.mathworks.mwswing.MJTextArea;
import com.mathworks.toolbox.cmlinkutils.types.Mutable;
import com.mathworks.widgets.ComponentBuilder;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public class StringEditorWidget implements ComponentBuilder {
    private final Mutable<String> fMutableString;
    private final JTextComponent fEditComponent;

    public static final String NAME_TEXTFIELD = "SVNPropertyTextEditor";

    public StringEditorWidget(Mutable<String> mutableString) {
        fMutableString = mutableString;
        fEditComponent = createEditor(fMutableString.get());
        fEditComponent.setName(NAME_TEXTFIELD);
        fMutableString.add(new Mutable.Listener<String>() {
            public void valueChanged(String newValue) {
                // Skips updates the text area already shows, such as the echo of its own edit.
                // Calling setText during that document notification would be rejected by Swing.
                if (fEditComponent.getText().equals(newValue)) {
                    return;
                }
                // When existing text is replaced, setText removes it and then inserts the new
                // text, so the model briefly receives an empty string before newValue.
                fEditComponent.setText(newValue);
            }
        });
    }

    private JTextArea createEditor(String valueToEdit) {
        JTextArea editor = new MJTextArea(valueToEdit);
        editor.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                updateStringModel();
            }

            public void removeUpdate(DocumentEvent e) {
                updateStringModel();
            }

            public void changedUpdate(DocumentEvent e) {
                updateStringModel();
            }
        });
        return editor;
    }

    private void updateStringModel() {
        fMutableString.set(fEditComponent.getText());
    }

    public JComponent getComponent() {
        return fEditComponent;
    }
}

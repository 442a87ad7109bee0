/*
 * Builds a text field, filled with the input's current model value, that writes its full text back
 * to the model after each document change.
 */
package com.mathworks.cmlink.creation.ui.data;

import com.mathworks.cmlink.creation.api.InputData;
import com.mathworks.toolbox.cmlinkutils.widgets.SimplifiedDocumentListener;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class TextHandler implements InputDataHandler<String> {
    @Override
    public JComponent create(final InputData<String> inputData, final InputDataModel inputDataModel) {
        // A null model value gives an empty field. The text is set before the listener is
        // attached, so this initial value is not written back.
        final JTextField textField = new JTextField(inputDataModel.getInformation(inputData));
        textField.getDocument().addDocumentListener(new SimplifiedDocumentListener() {
            @Override
            public void change() {
                inputDataModel.setInformation(inputData, textField.getText());
            }
        });
        return textField;
    }
}

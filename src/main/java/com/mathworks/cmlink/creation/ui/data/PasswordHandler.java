/*
 * Builds a password field that writes its contents into the model as a char array after each
 * document change.
 */
package com.mathworks.cmlink.creation.ui.data;

import com.mathworks.cmlink.creation.api.InputData;
import com.mathworks.toolbox.cmlinkutils.widgets.SimplifiedDocumentListener;

import javax.swing.JComponent;
import javax.swing.JPasswordField;

public class PasswordHandler implements InputDataHandler {
    @Override
    public JComponent create(final InputData inputData, final InputDataModel inputDataModel) {
        final JPasswordField jPasswordField = new JPasswordField();
        jPasswordField.getDocument().addDocumentListener(new SimplifiedDocumentListener() {
            @Override
            public void change() {
                // getPassword returns a new array on each call, so each edit stores a fresh array
                // holding the field's full current contents.
                inputDataModel.setInformation(inputData, jPasswordField.getPassword());
            }
        });
        return jPasswordField;
    }
}

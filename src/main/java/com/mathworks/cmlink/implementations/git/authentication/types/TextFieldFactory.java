/*
 * Picks a masked JPasswordField for items marked secure and an MJTextField otherwise. Either way,
 * the preferred width is fixed at 200 pixels.
 */
package com.mathworks.cmlink.implementations.git.authentication.types;

import com.mathworks.mwswing.MJTextField;

import java.awt.Dimension;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.eclipse.jgit.transport.CredentialItem;

public class TextFieldFactory
{
    // Shouldn't be instantiated
    private TextFieldFactory() {}

    public static JTextField getTextFieldFor(CredentialItem item)
    {
        JTextField field;
        if (item.isValueSecure())
        {
            field = new JPasswordField();
        }
        else
        {
            field = new MJTextField();
        }
        Dimension d = field.getPreferredSize();
        // The field's own preferred height is kept and only the width is set to 200, so all text
        // fields in the dialog share one width.
        field.setPreferredSize(new Dimension(200, d.height));
        return field;
    }
}

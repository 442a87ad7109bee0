/*
 * Shows a red, read-only message under a path entry whenever the path in the model fails the
 * validator's syntax check. A listener on the model rechecks each new path and either clears the
 * text or sets the given invalid message. A document listener caps the component's maximum size at
 * its preferred size after every text change, so a layout cannot stretch it beyond its text.
 */
package com.mathworks.cmlink.util.ui.path;

import com.mathworks.cmlink.util.path.PathChangeListener;
import com.mathworks.cmlink.util.path.PathValidator;
import com.mathworks.cmlink.util.path.RepositoryPathModel;
import com.mathworks.cmlink.util.ui.Widget;
import com.mathworks.mwswing.MJTextArea;

import java.awt.Color;
import java.awt.Component;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Widget for displaying error messages reported by a RepositoryPathValidator.
 */
public class PathSyntaxValidationWidget
    implements Widget
{
    private final Component fRoot;

    public PathSyntaxValidationWidget(RepositoryPathModel repository, final PathValidator pathValidator, final String invalidMessage)
    {
        final JTextComponent validationMessage = new MJTextArea();
        validationMessage.setOpaque(false);
        validationMessage.setName("pathValidator.textArea");
        fRoot = validationMessage;
        validationMessage.setEditable(false);
        validationMessage.setForeground(Color.RED.darker());

        repository.addListener(new PathChangeListener()
        {
            // The text stays empty until the model reports its first change, because the
            // constructor never validates the current path.
            public void pathChanged(String newPath, Object changeSource)
            {
                if(pathValidator.validateSyntax(newPath))
                {
                    validationMessage.setText("");
                }
                else
                {
                    validationMessage.setText(invalidMessage);
                }
            }
        });

        validationMessage.getDocument().addDocumentListener(new DocumentListener()
        {

            public void insertUpdate(DocumentEvent e)
            {
                resize();
            }

            public void removeUpdate(DocumentEvent e)
            {
                resize();
            }

            public void changedUpdate(DocumentEvent e)
            {
                resize();
            }
        });

        resize();
    }

    private void resize()
    {
        // An empty message gives a small preferred size, so the area shrinks when the path becomes
        // valid again.
        fRoot.setMaximumSize(fRoot.getPreferredSize());
    }


    public Component getComponent()
    {
        return fRoot;
    }
}

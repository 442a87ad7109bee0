/*
 * Edits a string location through a named text field and keeps the two in step both ways. Each
 * edit of the field's document writes the field's text into the Mutable. Each change to the
 * Mutable is written back to the field unless the field already shows it. getComponent returns the
 * field for placement in a form.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors.externals.creation;

import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.cmlinkutils.types.Mutable;
import com.mathworks.widgets.ComponentBuilder;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class LocationSpecifierWidget implements ComponentBuilder
{
    public static final String NAME = "ExternalLocalPath";
    private final Mutable<String> fLocation;
    private final JTextField fTextField;

    public LocationSpecifierWidget(final Mutable<String> location)
    {
        fLocation = location;
        fTextField = new MJTextField();
        fTextField.setName(NAME);
        // The field is filled before the document listener is added, so this initial text is not
        // written back into the location.
        fTextField.setText(fLocation.get());

        // Insertions, removals and attribute changes all copy the field's whole current text, not
        // just the changed part.
        fTextField.getDocument().addDocumentListener(new DocumentListener()
        {
            @Override
            public void insertUpdate(DocumentEvent e)
            {
                updateLocation();
            }

            @Override
            public void removeUpdate(DocumentEvent e)
            {
                updateLocation();
            }

            @Override
            public void changedUpdate(DocumentEvent e)
            {
                updateLocation();
            }
        });

        fLocation.add(new Mutable.Listener<String>()
        {
            @Override
            public void valueChanged(String newValue)
            {
                // A null value shows as an empty field. When the field already holds the text, as
                // after an edit made in this field, setText is skipped, so the field is not
                // rewritten with its own text.
                String text = newValue == null ? "" : newValue;
                if (fTextField.getText().equals(text))
                {
                    return;
                }
                fTextField.setText(text);
            }
        });
    }

    private void updateLocation()
    {
        fLocation.set(fTextField.getText());
    }

    @Override
    public JComponent getComponent()
    {
        return fTextField;
    }
}

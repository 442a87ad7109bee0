/*
 * Base for single-line text entry. The label gets a ":" suffix, and the field comes from
 * TextFieldFactory. A document listener keeps fLiveData equal to the field text, and applyEntry
 * passes fLiveData to the subclass's setFinalValue. Subclasses must call initialize at the end of
 * their constructors, once the fields that getInitialValue uses are set.
 */
package com.mathworks.cmlink.implementations.git.authentication.types;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.eclipse.jgit.transport.CredentialItem;

public abstract class TextEntryWidget extends LabelledEntryWidget
{
    private final CredentialItem fItem;

    /**
     * The event thread writes this value and applyEntry reads it. It stays null until initialize
     * runs.
     */
    private volatile String fLiveData;

    public TextEntryWidget(CredentialItem item)
    {
        super(item, ":");
        this.fItem = item;
    }

    /**
     * Not called from this constructor, because subclass fields are not yet assigned when the
     * superclass constructor runs.
     */
    protected void initialize()
    {
        fLiveData = getInitialValue();
    }

    private void writeLiveData(JTextField field)
    {
        fLiveData = field.getText();
    }

    protected abstract String getSwingName();

    @Override
    public JComponent createControl()
    {
        // Each call creates a new field seeded from fLiveData, so text typed before another
        // createControl call carries over into the new field.
        JTextField textField = TextFieldFactory.getTextFieldFor(fItem);
        textField.setName(getSwingName());
        textField.setText(fLiveData);
        final JTextField text = textField;
        // Insert, remove and attribute changes all copy the full text, so fLiveData always matches
        // the field's text after any edit.
        textField.getDocument().addDocumentListener(new DocumentListener()
        {
            @Override
            public void insertUpdate(DocumentEvent documentEvent)
            {
                writeLiveData(text);
            }

            @Override
            public void removeUpdate(DocumentEvent documentEvent)
            {
                writeLiveData(text);
            }

            @Override
            public void changedUpdate(DocumentEvent documentEvent)
            {
                writeLiveData(text);
            }
        });
        return textField;
    }

    protected abstract String getInitialValue();

    protected abstract void setFinalValue(String value);

    @Override
    public void applyEntry()
    {
        // This passes whatever text was last seen, including an empty string. Without initialize,
        // the value passed would be null.
        setFinalValue(fLiveData);
    }
}

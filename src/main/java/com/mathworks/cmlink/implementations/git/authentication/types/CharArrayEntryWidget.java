/*
 * Edits a char-array credential item, typically a password, through a text field. The value is
 * converted to a String for editing and converted back to chars on apply.
 */
package com.mathworks.cmlink.implementations.git.authentication.types;

import org.eclipse.jgit.transport.CredentialItem;

public class CharArrayEntryWidget extends TextEntryWidget
{
    private final CredentialItem.CharArrayType fItem;

    public CharArrayEntryWidget(CredentialItem item)
    {
        super(item);
        this.fItem = (CredentialItem.CharArrayType) item;
        // initialize must run after fItem is assigned, because getInitialValue reads fItem.
        initialize();
    }

    @Override
    protected String getSwingName()
    {
        return "CharArrayEntryWidget";
    }

    @Override
    protected String getInitialValue()
    {
        char[] array = fItem.getValue();
        // A null stored value starts the field empty rather than failing.
        return (array != null) ? new String(array) : "";
    }

    @Override
    protected void setFinalValue(String value)
    {
        fItem.setValue(value.toCharArray());
    }
}

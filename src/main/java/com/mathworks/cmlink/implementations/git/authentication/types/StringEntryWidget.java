/*
 * Edits a string credential item through a text field. A null stored value shows as empty, and the
 * edited text is written back unchanged.
 */
package com.mathworks.cmlink.implementations.git.authentication.types;

import org.eclipse.jgit.transport.CredentialItem;

public class StringEntryWidget extends TextEntryWidget
{

    private final CredentialItem.StringType fItem;

    public StringEntryWidget(CredentialItem item)
    {
        super(item);
        this.fItem = (CredentialItem.StringType) item;
        // initialize must run after fItem is assigned, because getInitialValue reads it.
        initialize();
    }

    @Override
    protected String getSwingName()
    {
        return "StringEntryWidget";
    }

    @Override
    protected String getInitialValue()
    {
        String initialValue = fItem.getValue();
        return initialValue == null ? "" : initialValue;
    }

    @Override
    protected void setFinalValue(String value)
    {
        fItem.setValue(value);
    }
}

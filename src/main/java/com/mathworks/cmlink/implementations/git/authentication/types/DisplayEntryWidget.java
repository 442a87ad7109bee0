/*
 * Used for informational items. The null control gives the prompt a full-width row, and applyEntry
 * writes nothing back.
 */
package com.mathworks.cmlink.implementations.git.authentication.types;

import javax.swing.JComponent;

import org.eclipse.jgit.transport.CredentialItem;

public class DisplayEntryWidget extends LabelledEntryWidget
{
    public DisplayEntryWidget(CredentialItem item)
    {
        super(item);
    }

    @Override
    public JComponent createControl() {
        return null;
    }

    @Override
    public void applyEntry() {}
}

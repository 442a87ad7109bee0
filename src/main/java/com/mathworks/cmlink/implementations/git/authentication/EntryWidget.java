package com.mathworks.cmlink.implementations.git.authentication;

import javax.swing.JComponent;

public interface EntryWidget
{
    JComponent createLabel();

    // Return null if a widget is not needed
    JComponent createControl();

    /**
     * Writes the user's entry back into its credential item after OK.
     */
    void applyEntry();
}

/*
 * Provides a button that opens a new AddExternalDialog on each click and, if the dialog yields an
 * entry, appends that entry as a new line to the shared externals value model.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors.externals.creation;

import com.mathworks.cmlink.api.ApplicationInteractor;
import com.mathworks.cmlink.implementations.svncore.resources.SVNResources;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.RemoteInfo;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors.PropertyManager;
import com.mathworks.mwswing.MJButton;
import com.mathworks.toolbox.cmlinkutils.types.Mutable;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;

public class AddExternalButton implements ComponentBuilder
{
    private final JButton fAddButton = new MJButton();
    public static String NAME = "AddExternal";

    public AddExternalButton(final ApplicationInteractor applicationInteractor,
                             final RemoteInfo remoteInfo,
                             final Mutable<String> valueModel,
                             final PropertyManager propertyManager)
    {
        fAddButton.setName(NAME);
        fAddButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                final AddExternalDialog addExternalDialog = new AddExternalDialog(remoteInfo,
                                                                                  fAddButton,
                                                                                  applicationInteractor);
                final String entry = addExternalDialog.getEntry();
                // A null entry means the dialog was cancelled or its input failed validation, so
                // the value is left unchanged.
                if (entry == null)
                {
                    return;
                }

                // The model's current value must be non-null, since addEntry calls methods on it.
                valueModel.set( addEntry(valueModel.get(), entry ) );
            }
        });

        fAddButton.setText(SVNResources.getString("svnprop.ui.external.add"));
    }

    /**
     * Collapses each run of newlines to a single newline, makes sure the text ends in a newline,
     * appends the entry, then drops one leading newline. For example, a\n\n\nb plus c gives
     * a\nb\nc.
     */
    private static String addEntry(final String original, final String entry)
    {
        String added = original.replaceAll("\n+", "\n");
        if (!added.endsWith("\n"))
        {
            added += "\n";
        }
        added += entry;
        // This strip matters for an empty original: "" becomes "\n", then "\nc", then "c", so the
        // value does not open with a blank line.
        if (added.startsWith("\n"))
        {
            added = added.substring(1);
        }
        return added;
    }

    @Override
    public JComponent getComponent()
    {
        return fAddButton;
    }
}

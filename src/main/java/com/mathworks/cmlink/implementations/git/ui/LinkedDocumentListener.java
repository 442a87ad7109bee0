/*
 * Document listener that runs a callback on the Swing event thread after any insert, remove or
 * attribute change. A flag set only while the callback runs drops change events that reach it
 * during that run, so a callback that edits another document sharing this kind of listener does
 * not start an endless back-and-forth.
 */
package com.mathworks.cmlink.implementations.git.ui;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class LinkedDocumentListener implements DocumentListener
{
    /**
     * True only while fOnUpdate runs on the event thread.
     */
    private boolean iUpdating = false;
    private final Runnable fOnUpdate;

    public LinkedDocumentListener(Runnable onUpdate)
    {
        fOnUpdate = onUpdate;
    }

    @Override
    public void insertUpdate(DocumentEvent e)
    {
        broadcastChange();
    }

    @Override
    public void removeUpdate(DocumentEvent e)
    {
        broadcastChange();
    }

    @Override
    public void changedUpdate(DocumentEvent e)
    {
        broadcastChange();
    }

    private void broadcastChange()
    {
        // Events arriving during the callback are dropped; otherwise every event queues its own
        // run, so three quick edits give three callbacks.
        if (iUpdating)
        {
            return;
        }

        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    iUpdating = true;
                    fOnUpdate.run();
                }
                finally
                {
                    // Reset in finally so a throwing callback does not leave later changes
                    // ignored.
                    iUpdating = false;
                }
            }
        });
    }
}

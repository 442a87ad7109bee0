// Stand-in for MathWorks' cmlinkutils library (com.mathworks.toolbox.cmlinkutils), not the real library.
// A document listener with one method for every kind of change.
package com.mathworks.toolbox.cmlinkutils.widgets;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public abstract class SimplifiedDocumentListener implements DocumentListener {
    public abstract void change();

    @Override
    public void insertUpdate(DocumentEvent event) {
        change();
    }

    @Override
    public void removeUpdate(DocumentEvent event) {
        change();
    }

    @Override
    public void changedUpdate(DocumentEvent event) {
        change();
    }
}

/*
 * Observable string value, null until first set. set notifies every registered listener, but only
 * when the value actually changes.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors;

import com.mathworks.toolbox.cmlinkutils.types.Mutable;
import com.mathworks.util.collections.CopyOnWriteList;

import java.util.Collection;

public class MutableString implements Mutable<String> {
    private final Collection<Listener<String>> fListeners = new CopyOnWriteList<Listener<String>>();
    private volatile String fValue;

    public String get() {
        return fValue;
    }

    public void set(String newValue) {
        // newValue must not be null, because equals is called on it. Setting an equal value fires
        // nothing, which stops an editor and its model from echoing updates back and forth.
        if (newValue.equals(fValue)) {
            return;
        }

        fValue = newValue;
        broadcastChange(newValue);
    }

    public void add(Listener<String> listener) {
        fListeners.add(listener);
    }

    private void broadcastChange(String newValue) {
        for (Listener<String> listener : fListeners) {
            listener.valueChanged(newValue);
        }
    }
}

/*
 * Holds the property entry being edited and writes new values for it through an SVNPropertyEditor.
 * getEntry returns the entry passed to the constructor, and setSVNPropertyEntry does not replace
 * it.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.properties.ui.widgets.editors;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.SVNPropertyEditor;
import com.mathworks.cmlink.implementations.svnkitintegration.properties.SVNPropertyEntry;

/**
 * Responsible for setting property values and acting as a provider for the current values through an SVNPropertyEntry
 *
 */
public class PropertyManager {

    private volatile SVNPropertyEntry fCurrentEntry;
    private final SVNPropertyEditor fEditor;

    public PropertyManager(SVNPropertyEntry currentEntry, SVNPropertyEditor editor) {
        fCurrentEntry = currentEntry;
        fEditor = editor;
    }

    public SVNPropertyEntry getEntry() {
        return fCurrentEntry;
    }
    /**
     * The argument is the new value, not an entry. The property name comes from the current entry,
     * and any ConfigurationManagementException from the editor passes to the caller.
     */
    public void setSVNPropertyEntry(String entry) throws ConfigurationManagementException {
        String propertyName = fCurrentEntry.getName();
        fEditor.setProperty(propertyName, entry);
    }
}

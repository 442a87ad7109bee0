/*
 * Immutable name and value pair for one SVN property. Its Unique identity is the property name, so
 * two entries with the same name count as the same.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.properties;

import com.mathworks.toolbox.shared.computils.util.Unique;

public class SVNPropertyEntry implements Unique {
    private final String fName;
    private final String fValue;

    public SVNPropertyEntry(String name, String value) {
        fName = name;
        fValue = value;
    }

    public String getName() {
        return fName;
    }

    public String getValue() {
        return fValue;
    }

    @Override
    public String getUUID() {
        return getName();
    }
}

/*
 * Revision wrapping a string, with an empty info map; ordering is plain lexicographic, so "10"
 * sorts before "9".
 */
package com.mathworks.cmlink.api;

import java.util.Collections;
import java.util.Map;

public class StringRevision implements Revision {
    private final String fRevision;

    public StringRevision(String revision) {
        // Null is accepted here, but hashCode and compareTo then throw NullPointerException.
        fRevision = revision;
    }

    public String getStringRepresentation() {
        return fRevision;
    }

    public Map<String, String> getRevisionInfo() {
        return Collections.emptyMap();
    }

    public int compareTo(Revision that) {
        // Accepts any Revision through its string form, including an IntegerRevision.
        return fRevision.compareTo(that.getStringRepresentation());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringRevision && ((StringRevision) o).fRevision.equals(fRevision);
    }

    @Override
    public int hashCode() {
        return fRevision.hashCode();
    }

    @Override
    public String toString() {
        return fRevision;
    }
}

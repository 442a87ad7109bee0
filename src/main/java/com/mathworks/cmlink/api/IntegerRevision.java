/*
 * Revision backed by an int plus a private copy of extra string info; ordering, equality and
 * hashing use only the number.
 */
package com.mathworks.cmlink.api;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class IntegerRevision implements Revision {
    private final int fRevision;
    private final Map<String, String> fRevisionInfo;

    public IntegerRevision(int revision) {
        this(revision, Collections.<String, String>emptyMap());
    }

    public IntegerRevision(int revision, Map<String, String> revisionInfo) {
        fRevision = revision;
        // Copies the map so later changes by the caller don't show here; a null map throws
        // NullPointerException.
        fRevisionInfo = new HashMap<String, String>(revisionInfo);
    }

    public String getStringRepresentation() {
        return Integer.toString(fRevision);
    }

    public Map<String, String> getRevisionInfo() {
        return Collections.unmodifiableMap(fRevisionInfo);
    }

    /**
     * Against another IntegerRevision the order is numeric, so 9 comes before 10; against any
     * other Revision it compares decimal strings, so 9 sorts after "10".
     */
    public int compareTo(Revision that) {
        if (that instanceof IntegerRevision) {
            return Integer.compare(fRevision, ((IntegerRevision) that).fRevision);
        }
        return getStringRepresentation().compareTo(that.getStringRepresentation());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntegerRevision && ((IntegerRevision) o).fRevision == fRevision;
    }

    @Override
    public int hashCode() {
        return fRevision;
    }

    @Override
    public String toString() {
        return getStringRepresentation();
    }
}

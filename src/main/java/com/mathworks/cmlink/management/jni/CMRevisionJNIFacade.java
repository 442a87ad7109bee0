/*
 * Holds one revision for native code. getRevisionInfo flattens the info map into a String array of
 * alternating keys and values, so entry n's key sits at index 2n and its value at 2n+1. For
 * example, {author=a, id=7} gives [author, a, id, 7], following the map's iteration order.
 */
package com.mathworks.cmlink.management.jni;

import com.mathworks.cmlink.api.Revision;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CMRevisionJNIFacade {
    private final Revision fRevision;

    public CMRevisionJNIFacade(Revision revision) {
        fRevision = revision;
    }

    Revision getRevision() {
        return fRevision;
    }

    String getStringRepresentation() {
        return fRevision.getStringRepresentation();
    }

    String[] getRevisionInfo() {
        final Map<String, String> info = fRevision.getRevisionInfo();
        final List<String> infoList = new ArrayList<>();
        info.forEach((key, value) -> {
            infoList.add(key);
            infoList.add(value);
        });
        return infoList.toArray(new String[infoList.size()]);
    }
}

/*
 * Comparable revision that exposes a string form and a string-to-string info map.
 */
package com.mathworks.cmlink.api;

import java.util.Map;

public interface Revision extends Comparable<Revision> {
    String getStringRepresentation();

    Map<String, String> getRevisionInfo();
}

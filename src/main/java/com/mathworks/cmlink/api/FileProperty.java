/*
 * Describes one file property by name and type, and whether it is a modification.
 */
package com.mathworks.cmlink.api;

public interface FileProperty {
    String getName();

    String getType();

    boolean isModification();
}

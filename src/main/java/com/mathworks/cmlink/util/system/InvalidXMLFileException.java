/*
 * Checked exception wrapping whatever failure stopped an XML file from loading.
 */
package com.mathworks.cmlink.util.system;

public class InvalidXMLFileException extends Exception {
    public InvalidXMLFileException(Exception underlying) {
        super(underlying);
    }
}

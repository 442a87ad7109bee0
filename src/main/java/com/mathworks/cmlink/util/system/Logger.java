/*
 * Contract for a named module's sink of plain log message strings.
 */
package com.mathworks.cmlink.util.system;

public interface Logger {
    public String getModuleName();

    public void log(String message);
}

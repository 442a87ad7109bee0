/*
 * Holds the Git executable name, "git" unless set; volatile, so other threads see the latest set.
 */
package com.mathworks.cmlink.implementations.git;

public class GitCommand {

    private static volatile String sCommand = "git";

    public static void set(final String command) {
        sCommand = command;
    }

    public static String get() {
        return sCommand;
    }
}

/*
 * Appends thread-tagged lines to one log file per object under the temp directory, but only while
 * the static logging switch is on. Every writer in a process shares one directory, named from the
 * date captured when the class loads.
 */
package com.mathworks.cmlink.util.metering;

import com.mathworks.toolbox.shared.computils.file.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.apache.commons.io.FileUtils;

public class CmlinkLogWriter {
    private File fFileLocation;
    /**
     * Computed once per class load; spaces become underscores so the text forms a single directory
     * name.
     */
    private final static String DATE = getDateString();
    private static volatile boolean sLoggingOn = false;

    public CmlinkLogWriter(Object component) {
        this(component, false);
    }

    public CmlinkLogWriter(Object component, boolean staticAdapter) {
        // Unless staticAdapter is set, the identity hash is appended, so two instances of one
        // class write separate files.
        String identifier = getObjectIdentifier(component, staticAdapter);
        fFileLocation = new File(getParentPath(), identifier);
    }

    public static void enableLogging(boolean aLoggingOn) {
        sLoggingOn = aLoggingOn;
    }

    private static String getObjectIdentifier(Object component, boolean staticAdapter) {
        String className = component.getClass().getName();
        return staticAdapter ? className : className + ":->" + System.identityHashCode(component);
    }

    private static File getParentPath() {
        return FileUtil.fullFile(System.getProperty("java.io.tmpdir"), "CmlinkLog", DATE);
    }

    private static String getDateString() {
        return new Date().toString().replace(" ", "_");
    }

    public void writeLine(String logMessage) {
        // Off by default; enableLogging turns logging on or off for every writer at once.
        if (!sLoggingOn) {
            return;
        }

        String threadName = Thread.currentThread().getName();
        try {
            // Each call reads and rewrites the whole file, and each line is prefixed with a
            // newline; for example, an empty file plus thread main and message x becomes "\nmain:
            // x".
            String currentLog = "";
            if (fFileLocation.exists()) {
                currentLog = FileUtils.readFileToString(fFileLocation);
            }
            String newLog = currentLog + "\n" + threadName + ": " + logMessage;
            FileUtils.writeStringToFile(fFileLocation, newLog);
        } catch (IOException e) {
        }
    }
}

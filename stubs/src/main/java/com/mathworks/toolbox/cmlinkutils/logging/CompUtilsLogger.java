// Stand-in for MathWorks' cmlinkutils library (com.mathworks.toolbox.cmlinkutils), not the real library.
// Appends messages and exceptions to a log file in the folder named by a LoggingPreference.
package com.mathworks.toolbox.cmlinkutils.logging;

import com.mathworks.toolbox.cmlinkutils.preferences.BooleanMapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class CompUtilsLogger {
    private final File fLogFile;
    private final boolean fLogMessages;
    private final boolean fLogErrors;

    public CompUtilsLogger(File logFile, boolean logMessages, boolean logErrors) {
        fLogFile = logFile;
        fLogMessages = logMessages;
        fLogErrors = logErrors;
    }

    // The file name pattern takes today's date for its %s.
    public static CompUtilsLogger fromPreference(LoggingPreference preference, String fileNamePattern) {
        Map<String, String> settings = preference.getSettings();
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        File file = new File(settings.get(LoggingPreference.FOLDER), String.format(fileNamePattern, date));
        return new CompUtilsLogger(file,
                BooleanMapUtil.getBooleanFromMap(settings, LoggingPreference.MESSAGES),
                BooleanMapUtil.getBooleanFromMap(settings, LoggingPreference.ERRORS));
    }

    public File getLogFile() {
        return fLogFile;
    }

    public void log(String message) {
        if (fLogMessages) {
            write("MESSAGE", message, null);
        }
    }

    public void logException(Throwable exception) {
        logException(exception, null);
    }

    // The caller (may be null) is the stack frame where the exception was caught.
    public void logException(Throwable exception, StackTraceElement caller) {
        if (fLogErrors) {
            write("ERROR", caller == null ? "" : "at " + caller, exception);
        }
    }

    private synchronized void write(String kind, String text, Throwable exception) {
        File folder = fLogFile.getParentFile();
        if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
            return;
        }
        try (PrintWriter writer = new PrintWriter(new OutputStreamWriter(
                new FileOutputStream(fLogFile, true), StandardCharsets.UTF_8))) {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
            writer.println(time + " [" + Thread.currentThread().getName() + "] " + kind + " " + text);
            if (exception != null) {
                exception.printStackTrace(writer);
            }
        } catch (IOException ignored) {
            // Logging must never break the caller; a log that cannot be written is skipped.
        }
    }
}

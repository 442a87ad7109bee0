/*
 * Keeps one process-wide logger behind synchronized static methods, building it from a
 * CmLinkLoggingPreference the first time getLogger finds none set; setLogger(null) makes the next
 * getLogger rebuild it from the preference.
 */
package com.mathworks.cmlink.util.logging;

import com.mathworks.toolbox.cmlinkutils.logging.CompUtilsLogger;
import com.mathworks.toolbox.cmlinkutils.logging.LoggingPreference;

/**
 * Holds the logger, creating it from the logging preferences on first use.
 */
public class CmLinkLoggerContainer {

    private CmLinkLoggerContainer() {
    }

    private static final LoggingPreference LOGGING_PREFERENCE = new CmLinkLoggingPreference();
    private static CompUtilsLogger sProjectLogger = null;

    public static synchronized void setLogger(final CompUtilsLogger logger) {
        sProjectLogger = logger;
    }

    public static synchronized CompUtilsLogger getLogger() {
        // ensureLoggerSetUp has no lock of its own and relies on this synchronized caller, so
        // concurrent first calls build the logger only once.
        ensureLoggerSetUp();

        return sProjectLogger;
    }

    private static void ensureLoggerSetUp() {
        if (sProjectLogger == null) {
            setLoggerFromPreferences();
        }
    }

    public static synchronized void setLoggerFromPreferences() {
        // Each call replaces the current logger with a new one built from the preference and this
        // file name pattern.
        setLogger(CompUtilsLogger.fromPreference(LOGGING_PREFERENCE, "SourceControlLog-%s.txt"));
    }
}

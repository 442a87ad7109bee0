/*
 * Defines the logging preference by giving the base class a key, a default settings map and a
 * callback that rebuilds the shared logger in CmLinkLoggerContainer whenever the base class runs
 * it.
 */
package com.mathworks.cmlink.util.logging;

import com.mathworks.toolbox.cmlinkutils.logging.LoggingPreference;
import com.mathworks.toolbox.cmlinkutils.preferences.BooleanMapUtil;

import java.util.Map;

/**
 * Preference used for logging.
 */
public class CmLinkLoggingPreference extends LoggingPreference {

    private static final String KEY = "CmlinkLogging";

    // folder name used to generate the default log locations
    private static final String FOLDER_NAME = "matlab_cmlink";

    // defaults
    private static final Map<String, String> DEFAULT_ENTRY = createDefaultSettings();

    public CmLinkLoggingPreference() {
        super(KEY, DEFAULT_ENTRY, createUpdateFcn());
    }

    private static Runnable createUpdateFcn() {
        // A new Runnable is made for each instance, and each one goes through the container's
        // synchronized rebuild.
        return new Runnable() {
            @Override
            public void run() {
                CmLinkLoggerContainer.setLoggerFromPreferences();
            }
        };
    }

    private static Map<String, String> createDefaultSettings() {
        Map<String, String> m = createDefaultMap(FOLDER_NAME);
        // These two flags are switched on over whatever createDefaultMap already put in the map
        // for the folder name.
        BooleanMapUtil.setBooleanInMap(m, "Mess", true);
        BooleanMapUtil.setBooleanInMap(m, "Err", true);

        return m;
    }
}

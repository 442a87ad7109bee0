/*
 * A thin subclass of GlobalPreferenceManager. Its constructors pass straight to the matching base
 * constructors for a string, string array, string map or map-of-collections default, and the class
 * adds only the CMLINK_PREF_KEY constant.
 */
package com.mathworks.cmlink.util.prefs;

import com.mathworks.toolbox.cmlinkutils.preferences.GlobalPreferenceManager;

import java.util.Collection;
import java.util.Map;

public class CmlinkGlobalPreferenceManager extends GlobalPreferenceManager {
    public static final String CMLINK_PREF_KEY = "Cmlink";

    public CmlinkGlobalPreferenceManager(String key, String defaultValue) {
        super(key, defaultValue);
    }

    public CmlinkGlobalPreferenceManager(String key, String[] defaultValue) {
        super(key, defaultValue);
    }

    public CmlinkGlobalPreferenceManager(String key, Map<String, String> defaultValue) {
        super(key, defaultValue);
    }

    public CmlinkGlobalPreferenceManager(Map<String, Collection<String>> defaultValues, String type) {
        super(defaultValues, type);
    }
}

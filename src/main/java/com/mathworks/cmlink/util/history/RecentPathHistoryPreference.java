package com.mathworks.cmlink.util.history;

import com.mathworks.toolbox.cmlinkutils.preferences.GlobalPreferenceManager;

/**
 * A preference for storing a path history
 */
public class RecentPathHistoryPreference extends GlobalPreferenceManager {
    private static final String KEY = "CmlinkRecentPaths";

    public RecentPathHistoryPreference() {
        // Registered under KEY with an empty string as its default value.
        super(KEY, "");
    }
}

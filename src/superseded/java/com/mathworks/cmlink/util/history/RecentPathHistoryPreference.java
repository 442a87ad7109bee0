/*
 * Preference store under the key CmlinkRecentPaths that holds every tool's recent path list.
 */
package com.mathworks.cmlink.util.history;

import com.mathworks.toolbox.shared.computils.preferences.GlobalPreferenceManager;

public class RecentPathHistoryPreference extends GlobalPreferenceManager {
    private static final String KEY = "CmlinkRecentPaths";

    public RecentPathHistoryPreference() {
        super(KEY, "");
    }
}

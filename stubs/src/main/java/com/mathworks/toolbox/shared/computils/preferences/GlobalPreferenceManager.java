// Stand-in for MathWorks' computils library (com.mathworks.toolbox.shared.computils), not the real library.
// One preference per key in java.util.prefs, stored exactly as the cmlinkutils GlobalPreferenceManager stores it.
package com.mathworks.toolbox.shared.computils.preferences;

public class GlobalPreferenceManager extends com.mathworks.toolbox.cmlinkutils.preferences.GlobalPreferenceManager {
    public GlobalPreferenceManager(String key, String defaultValue) {
        super(key, defaultValue);
    }

    public GlobalPreferenceManager(String key, String[] defaultValue) {
        super(key, defaultValue);
    }
}

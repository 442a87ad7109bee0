/*
 * Holds a list of absolute paths, empty by default, and answers whether a file's absolute path
 * exactly matches one of them.
 */
package com.mathworks.cmlink.util.prefs;

import java.io.File;

import org.apache.commons.lang.ArrayUtils;

public class DoNotAutoRefreshSandboxPreference extends CmlinkGlobalPreferenceManager {

    public DoNotAutoRefreshSandboxPreference() {
        super("DoNotAutoRefreshPreference", new String[0]);
    }

    public boolean fileIsListedInPref(File file) {
        return ArrayUtils.contains(getStringArray(), file.getAbsolutePath());
    }
}

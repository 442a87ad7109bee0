package com.mathworks.cmlink.implementations.git.feature;

import com.mathworks.toolbox.cmlinkutils.preferences.BooleanMapUtil;
import com.mathworks.toolbox.cmlinkutils.preferences.GlobalPreferenceManager;

/**
 * Whether the various operations in the UI should give preference to using our command-line Git.
 */
public class PreferCommandLineGit extends GlobalPreferenceManager {
    private static final String KEY = "PreferCommandLineGit";

    private static final boolean DEFAULT_VALUE = true;

    public PreferCommandLineGit() {
        // The boolean default is converted to the same string form that setValue writes and
        // getValue parses back.
        super(KEY, BooleanMapUtil.convert(DEFAULT_VALUE));
    }

    public void setValue(Boolean value) {
        setString(BooleanMapUtil.convert(value));
    }

    public Boolean getValue() {
        return BooleanMapUtil.convert(getString());
    }
}

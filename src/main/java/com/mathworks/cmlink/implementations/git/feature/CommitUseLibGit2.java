/*
 * Keeps one global boolean preference under a fixed key, defaulting to true; BooleanMapUtil
 * converts values to and from the string form that GlobalPreferenceManager stores.
 */
package com.mathworks.cmlink.implementations.git.feature;

import com.mathworks.toolbox.cmlinkutils.preferences.BooleanMapUtil;
import com.mathworks.toolbox.cmlinkutils.preferences.GlobalPreferenceManager;

/**
 * Whether the various commit operations in the UI should attempt to use LibGit2.
 */
public class CommitUseLibGit2 extends GlobalPreferenceManager {
    private static final String KEY = "CommitUseLibGit2";

    private static final boolean DEFAULT_VALUE = true;

    public CommitUseLibGit2() {
        // The boolean default is converted into string form once, at construction, before being
        // handed to the superclass.
        super(KEY, BooleanMapUtil.convert(DEFAULT_VALUE));
    }

    public void setValue(Boolean value) {
        setString(BooleanMapUtil.convert(value));
    }

    public Boolean getValue() {
        return BooleanMapUtil.convert(getString());
    }
}

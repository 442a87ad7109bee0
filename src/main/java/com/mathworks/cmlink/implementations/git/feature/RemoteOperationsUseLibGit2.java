/*
 * Keeps one global boolean preference under its own key with a default of true.
 * GlobalPreferenceManager stores it as a string, and BooleanMapUtil converts it on each read and
 * write.
 */
package com.mathworks.cmlink.implementations.git.feature;

import com.mathworks.toolbox.cmlinkutils.preferences.BooleanMapUtil;
import com.mathworks.toolbox.cmlinkutils.preferences.GlobalPreferenceManager;

/**
 * Whether the various remote operations in the UI (push,etc) should attempt to use LibGit2.
 */
public class RemoteOperationsUseLibGit2 extends GlobalPreferenceManager {
    private static final String KEY = "RemoteOperationsUseLibGit2";

    private static final boolean DEFAULT_VALUE = true;

    public RemoteOperationsUseLibGit2() {
        // The default reaches the superclass already converted into the string form it keeps.
        super(KEY, BooleanMapUtil.convert(DEFAULT_VALUE));
    }

    public void setValue(Boolean value) {
        setString(BooleanMapUtil.convert(value));
    }

    public Boolean getValue() {
        return BooleanMapUtil.convert(getString());
    }
}

/*
 * Stores one on/off flag under a global preference key, converting between Boolean and the stored
 * string through BooleanMapUtil; it reads as false until something else is stored.
 */
package com.mathworks.cmlink.util.logging;

import com.mathworks.toolbox.cmlinkutils.preferences.BooleanMapUtil;
import com.mathworks.toolbox.cmlinkutils.preferences.GlobalPreferenceManager;

/**
 * Preference that enables or disables logging.
 */
public class CmLinkLoggingActivationPreference extends GlobalPreferenceManager {

    private static final String KEY = "CmlinkLogActivate";
    private static final boolean DEFAULT_VALUE = false;

    public CmLinkLoggingActivationPreference() {
        super(KEY, BooleanMapUtil.convert(Boolean.valueOf(DEFAULT_VALUE)));
    }

    public void setValue(Boolean activate) {
        setString(BooleanMapUtil.convert(activate));
    }

    public Boolean getValue() {
        // Reads the stored string back, so it returns whatever the last setValue wrote.
        return BooleanMapUtil.convert(getString());
    }
}

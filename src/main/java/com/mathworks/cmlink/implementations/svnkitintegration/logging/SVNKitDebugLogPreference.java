/*
 * Stores the on/off switch for SVNKit debug logging as a global string preference. Values are
 * converted between Boolean and their stored string form through BooleanMapUtil.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.logging;

import com.mathworks.toolbox.cmlinkutils.preferences.BooleanMapUtil;
import com.mathworks.toolbox.cmlinkutils.preferences.GlobalPreferenceManager;

public class SVNKitDebugLogPreference extends GlobalPreferenceManager {
    private static final String KEY = "CmlinkLogSvnkit";
    /**
     * Logging stays off until the preference is set.
     */
    private static final boolean DEFAULT_VALUE = false;
    
    public SVNKitDebugLogPreference() {
        // The default is stored in the same string form that setValue writes.
        super(KEY, BooleanMapUtil.convert(DEFAULT_VALUE));
    }
    
    public void setValue(Boolean value) {
        setString(BooleanMapUtil.convert(value));
    }
    
    public Boolean getValue() {
        return BooleanMapUtil.convert(getString());
    }
    
    
}

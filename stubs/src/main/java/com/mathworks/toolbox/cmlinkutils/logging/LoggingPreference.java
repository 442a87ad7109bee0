// Stand-in for MathWorks' cmlinkutils library (com.mathworks.toolbox.cmlinkutils), not the real library.
// A preference map saying where logs go ("Folder") and what is logged ("Mess", "Err");
// the update function runs whenever the preference is written.
package com.mathworks.toolbox.cmlinkutils.logging;

import com.mathworks.toolbox.cmlinkutils.preferences.BooleanMapUtil;
import com.mathworks.toolbox.cmlinkutils.preferences.GlobalPreferenceManager;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class LoggingPreference extends GlobalPreferenceManager {
    static final String FOLDER = "Folder";
    static final String MESSAGES = "Mess";
    static final String ERRORS = "Err";

    private final Map<String, String> fDefaults;
    private final Runnable fUpdateFcn;

    public LoggingPreference(String key, Map<String, String> defaults, Runnable updateFcn) {
        super(key, defaults);
        fDefaults = new LinkedHashMap<String, String>(defaults);
        fUpdateFcn = updateFcn;
    }

    protected static Map<String, String> createDefaultMap(String folderName) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put(FOLDER, new File(System.getProperty("java.io.tmpdir"), folderName).getPath());
        BooleanMapUtil.setBooleanInMap(map, MESSAGES, false);
        BooleanMapUtil.setBooleanInMap(map, ERRORS, false);
        return map;
    }

    @Override
    public void setString(String value) {
        super.setString(value);
        if (fUpdateFcn != null) {
            fUpdateFcn.run();
        }
    }

    // The stored settings over the defaults, so a key missing from an older value keeps its default.
    Map<String, String> getSettings() {
        Map<String, String> settings = new LinkedHashMap<String, String>(fDefaults);
        settings.putAll(getStringMap());
        return settings;
    }
}

/*
 * Records which adapter class each sandbox folder uses, as one map keyed by the folder's absolute
 * path whose value is either a class name or "None". Each setter reads the whole map, changes one
 * entry and writes the whole map back.
 */
package com.mathworks.cmlink.util.prefs;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class CMAdapterPreference extends CmlinkGlobalPreferenceManager {

    public static final String NO_ADAPTER_ENTRY = "None";

    public CMAdapterPreference() {
        super("CMAdapter", new HashMap<String, String>());
    }

    public static boolean isNoAdapterEntry(final String adapterName) {
        // The check is null-safe, and a null name never counts as the marker.
        return adapterName != null && adapterName.equals(NO_ADAPTER_ENTRY);
    }

    public String getAdapterClass(File sandbox) {
        if (sandbox == null) {
            return null;
        }

        Map<String, String> stringMap = getStringMap();
        // Returns null for a null sandbox or for a folder with no entry, and "None" for a folder
        // marked as having no adapter.
        return stringMap.get(sandbox.getAbsolutePath());
    }

    public void setAdapterClass(File sandbox, Class adapterClass) {
        Map<String, String> stringMap = getStringMap();
        stringMap.put(sandbox.getAbsolutePath(), adapterClass.getName());
        setStringMap(stringMap);
    }

    public void setNoAdapterEntry(File sandboxRoot) {
        Map<String, String> map = getStringMap();
        map.put(sandboxRoot.getAbsolutePath(), NO_ADAPTER_ENTRY);
        setStringMap(map);
    }

}

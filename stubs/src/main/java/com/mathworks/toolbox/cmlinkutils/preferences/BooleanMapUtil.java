// Stand-in for MathWorks' cmlinkutils library (com.mathworks.toolbox.cmlinkutils), not the real library.
// Stores booleans as the strings "true" and "false", alone or inside a preference map.
package com.mathworks.toolbox.cmlinkutils.preferences;

import java.util.Map;

public class BooleanMapUtil {
    private BooleanMapUtil() {
    }

    public static String convert(boolean value) {
        return Boolean.toString(value);
    }

    public static boolean convert(String value) {
        return value != null && Boolean.parseBoolean(value.trim());
    }

    public static void setBooleanInMap(Map<String, String> map, String key, boolean value) {
        map.put(key, convert(value));
    }

    public static boolean getBooleanFromMap(Map<String, String> map, String key) {
        return convert(map.get(key));
    }
}

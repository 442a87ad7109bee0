/*
 * Looks up message templates by key in the RES_CM_UTIL resource bundle and fills their
 * placeholders with String.format.
 */
package com.mathworks.cmlink.util.resources;

import java.util.ResourceBundle;

public class CMUtilResources {
    private CMUtilResources() {}

    private static ResourceBundle sResourceBundle = ResourceBundle.getBundle("com.mathworks.cmlink.util.resources.RES_CM_UTIL");

    public static String getString(String key, Object... replacements) {
        return String.format(sResourceBundle.getString(key), replacements);
    }
}

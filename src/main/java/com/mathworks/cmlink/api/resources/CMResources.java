/*
 * Static lookup of localized message patterns from one resource bundle, with arguments filled in.
 */
package com.mathworks.cmlink.api.resources;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class CMResources {
    private static final ResourceBundle sResourceBundle = ResourceBundle.getBundle("com.mathworks.cmlink.api.resources.RES_CMLINK_API");

    private CMResources() {
    }

    /**
     * The pattern always goes through MessageFormat, so braces and single quotes are interpreted
     * even with no args; an unknown key throws MissingResourceException.
     */
    public static String getString(String key, Object... args) {
        return MessageFormat.format(sResourceBundle.getString(key), args);
    }
}

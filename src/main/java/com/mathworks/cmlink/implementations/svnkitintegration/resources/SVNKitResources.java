/*
 * Loads the RES_SVN resource bundle once, at class initialisation, and returns a message after
 * filling its String.format placeholders from the given arguments.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.resources;

import java.util.ResourceBundle;

public class SVNKitResources {
    private SVNKitResources() { }
    
    private static ResourceBundle sResourceBundle;
    static {
        sResourceBundle = ResourceBundle.getBundle("com.mathworks.cmlink.implementations.svnkitintegration.resources.RES_SVN");
    }

    public static String getString(String key, String... args) {
        return String.format(sResourceBundle.getString(key), args);
    }
}

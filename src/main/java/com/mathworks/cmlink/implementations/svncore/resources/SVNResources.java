/*
 * Looks up localized Subversion message templates by key and fills in their arguments.
 */
package com.mathworks.cmlink.implementations.svncore.resources;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class SVNResources
{
    private SVNResources()
    {
    }

    /**
     * Loaded once when the class initializes; if the bundle is absent, class loading itself fails.
     */
    private static ResourceBundle sResourceBundle = ResourceBundle.getBundle(
        "com.mathworks.cmlink.implementations.svncore.resources.RES_SVN"); //$NON-NLS-1$

    public static String getString(String key, String... replace)
    {
        final String message = sResourceBundle.getString(key);

        // Templates containing {0} use MessageFormat placeholders and all others use printf-style
        // ones such as %s, so one bundle can mix both styles.
        if(message.contains("{0}")) {
            return MessageFormat.format(message, replace);
        }
        else {
            return String.format(message, replace);
        }
    }
}

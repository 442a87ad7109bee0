/*
 * Looks up user-visible strings by key in the RES_GIT bundle and fills in placeholders, using
 * either MessageFormat or String.format depending on the text.
 */
package com.mathworks.cmlink.implementations.git.resources;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class GitResources {
    private GitResources() {
    }

    /**
     * Loaded once when the class is initialized; ResourceBundle.getBundle picks the variant for
     * the default locale.
     */
    private static ResourceBundle sResourceBundle = ResourceBundle.getBundle("com.mathworks.cmlink.implementations.git.resources.RES_GIT");

    public static String getString(String aKey, String... args) {
        String translation = getTranslation(aKey);
        // Example: "Pushed {0}" with "main" gives "Pushed main" through MessageFormat, while "%s
        // files" with "3" gives "3 files" through String.format.
        if (translation.contains("{0}")) {
            return MessageFormat.format(translation, (Object[]) args);
        } else {
            return String.format(translation, (Object[]) args);
        }
    }

    public static String getTranslation(String aKey) {
        return sResourceBundle.getString(aKey);
    }
}

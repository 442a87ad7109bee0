// Stand-in for MathWorks' computils library (com.mathworks.toolbox.shared.computils), not the real library.
// Text from the bundle RES_FILE; {0}-style keys go through MessageFormat, others through String.format.
package com.mathworks.toolbox.shared.computils.file.resources;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public final class FileResources {
    private static final ResourceBundle sBundle =
            ResourceBundle.getBundle("com.mathworks.toolbox.shared.computils.file.resources.RES_FILE");

    private FileResources() {
    }

    public static String getString(String key, Object... args) {
        String text = sBundle.getString(key);
        if (args.length == 0) {
            return text;
        }
        return text.contains("{0}") ? MessageFormat.format(text, args) : String.format(text, args);
    }
}

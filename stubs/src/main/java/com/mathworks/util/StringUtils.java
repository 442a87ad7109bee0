// Stand-in for MATLAB's com.mathworks.util library: string helpers.
package com.mathworks.util;

public final class StringUtils {
    private StringUtils() {
    }

    // Doubles every single quote, so the text can sit inside a MATLAB '...' string.
    public static String quoteSingleQuotes(String text) {
        return text.replace("'", "''");
    }
}

// Stand-in for MATLAB's com.mathworks.util library: which operating system the host runs on.
package com.mathworks.util;

import java.util.Locale;

public final class PlatformInfo {
    private static final String sOsName = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);

    private PlatformInfo() {
    }

    public static boolean isWindows() {
        return sOsName.startsWith("windows");
    }

    public static boolean isMacintosh() {
        return sOsName.startsWith("mac");
    }

    public static boolean isLinux() {
        return sOsName.startsWith("linux");
    }
}

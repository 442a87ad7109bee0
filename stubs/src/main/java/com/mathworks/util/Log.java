// Stand-in for MATLAB's com.mathworks.util library: writes messages to MATLAB's log, which for
// the stand-in is the standard error stream.
package com.mathworks.util;

public final class Log {
    private Log() {
    }

    public static void log(String message) {
        System.err.print(message);
        System.err.flush();
    }
}

// Stand-in for MathWorks' computils library (com.mathworks.toolbox.shared.computils), not the real library.
package com.mathworks.toolbox.shared.computils.types.util;

import com.mathworks.toolbox.shared.computils.types.NonFatal;

public final class NonFatalUtil {
    private NonFatalUtil() {
    }

    // Fatal unless the throwable, or one of its causes, is marked NonFatal.
    public static boolean hasFatalCause(Throwable throwable) {
        for (Throwable current = throwable; current != null; current = current.getCause()) {
            if (current instanceof NonFatal) {
                return false;
            }
        }
        return true;
    }
}

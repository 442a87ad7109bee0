/*
 * Reads method names from the current thread's stack trace, counting frames upward from the
 * calling code.
 */
package com.mathworks.cmlink.util.system;

public class CallInfo {
    public static String getCurrentMethodName() {
        return getNthParentMethodName(1);
    }

    public static String getParentMethodName() {
        return getNthParentMethodName(2);
    }

    public static String getNthParentMethodName(int n) {
        // Adding 2 skips the getStackTrace frame and this method's own frame, so n of 0 names the
        // direct caller.
        return Thread.currentThread().getStackTrace()[n + 2].getMethodName();
    }
}

/*
 * Sends each message to the application log, stamped with the module name and the current time.
 */
package com.mathworks.cmlink.util.system;

import com.mathworks.util.Log;

import java.util.Date;

public class SimpleLogger implements Logger {
    private String fModuleName;

    public SimpleLogger(String moduleName) {
        fModuleName = moduleName;
    }

    public String getModuleName() {
        return fModuleName;
    }

    public void log(String msg) {
        // Example: module "core" and message "done" give "core: <date>: done" followed by a
        // newline.
        Log.log(getModuleName() + ": " + new Date() + ": " + msg + "\n");
    }
}

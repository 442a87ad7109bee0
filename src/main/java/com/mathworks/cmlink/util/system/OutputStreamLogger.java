/*
 * Writes log messages unchanged to a given output stream, and reports to the application log when
 * a write fails.
 */
package com.mathworks.cmlink.util.system;

import com.mathworks.cmlink.api.resources.CMResources;
import com.mathworks.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class OutputStreamLogger implements Logger {
    private final String fModuleName;
    private final OutputStream fOutputStream;

    public OutputStreamLogger(String moduleName, OutputStream outputStream) {
        fOutputStream = outputStream;
        fModuleName = moduleName;
    }

    public String getModuleName() {
        return fModuleName;
    }

    /**
     * Logs the given string.
     */
    public void log(String msg) {
        // Without a stream, each message is silently dropped.
        if(fOutputStream == null) {
            return;
        }

        // The writer uses the platform default charset and is flushed but not closed, since
        // closing it would close the shared stream.
        OutputStreamWriter ow = new OutputStreamWriter(fOutputStream);

        try {
            ow.write(msg);
            ow.flush();
        } catch(IOException e) {
            Log.log(CMResources.getString("cmStatus.exception.logging.canNotLog",
                    new String[] { msg, e.toString() }));
        }
    }
}

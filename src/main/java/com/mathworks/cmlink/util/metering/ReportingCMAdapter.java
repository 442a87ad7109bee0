/*
 * Meters an adapter by writing a '+' line before and a '-' line after each bracketed call to a
 * CmlinkLogWriter file. A single Reporter per adapter supplies both actions; its lines are written
 * only while logging is enabled.
 */
package com.mathworks.cmlink.util.metering;

import com.mathworks.cmlink.util.adapter.internal.api.InternalCMAdapter;
import com.mathworks.cmlink.util.system.CallInfo;

public class ReportingCMAdapter extends MeteredCMAdapter {

    public ReportingCMAdapter(InternalCMAdapter adapter) {
        // Chains to the private constructor so that one Reporter is created and feeds both
        // actions, since the call to super must come first.
        this(adapter, new Reporter(adapter));
    }

    private ReportingCMAdapter(InternalCMAdapter adapter, Reporter reporter) {
        super(adapter, reporter.getPreAction(), reporter.getPostAction());
    }

    private static class Reporter {
        /**
         * Passing this names the log file after Reporter plus this instance's identity hash, so
         * each adapter writes its own file.
         */
        private final CmlinkLogWriter fLogWriter = new CmlinkLogWriter(this);

        private Reporter(InternalCMAdapter adapter) {
        }

        Runnable getPreAction() {
            return new Runnable() {
                public void run() {
                    // The text after the marker is whatever CallInfo.getNthParentMethodName(2)
                    // returns at this point in the stack.
                    fLogWriter.writeLine("+ " + CallInfo.getNthParentMethodName(2));
                }
            };
        }

        Runnable getPostAction() {
            return new Runnable() {
                public void run() {
                    fLogWriter.writeLine("- " + CallInfo.getNthParentMethodName(2));
                }
            };
        }
    }
}

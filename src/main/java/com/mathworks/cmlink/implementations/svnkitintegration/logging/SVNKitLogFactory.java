/*
 * Chooses the SVNKit debug log when it is called. Each call reads the logging preference afresh
 * and returns a forwarding log if the preference is true, otherwise a log that discards
 * everything.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.logging;

import org.tmatesoft.svn.util.ISVNDebugLog;

public class SVNKitLogFactory {
    private SVNKitLogFactory() {
        
    }
    
    public static ISVNDebugLog produceDebugLog() {
        final ISVNDebugLog debugLog;
        SVNKitDebugLogPreference logPref = new SVNKitDebugLogPreference();
        if(logPref.getValue()) {
            debugLog = new SVNKitDebugLog();
        } else {
            debugLog = new NullSVNDebugLog();
        }
        return debugLog;
    }
}

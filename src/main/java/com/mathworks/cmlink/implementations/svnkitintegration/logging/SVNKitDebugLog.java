/*
 * Forwards SVNKit debug output to the shared cmlink logger. Text messages get the SVNKit log type
 * name as a prefix, each part on its own line, and leveled messages also get the level name.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.logging;

import com.mathworks.cmlink.util.logging.CmLinkLoggerContainer;

import java.util.logging.Level;

import org.tmatesoft.svn.util.SVNDebugLogAdapter;
import org.tmatesoft.svn.util.SVNLogType;

public class SVNKitDebugLog extends SVNDebugLogAdapter {
    
    @Override
    public void log(SVNLogType logType, Throwable th, Level logLevel) {
        // The log type and level are dropped, so only the throwable reaches the logger.
        CmLinkLoggerContainer.getLogger().logException(th, null);
    }

    @Override
    public void log(SVNLogType logType, String message, Level logLevel) {
        CmLinkLoggerContainer.getLogger().log(logType.getName() + "\n" + logLevel.getName() + "\n" + message);
    }

    @Override
    public void log(SVNLogType logType, String message, byte[] data) {
        // The raw bytes are decoded with the platform default charset and appended directly after
        // the message.
        CmLinkLoggerContainer.getLogger().log(logType.getName() + "\n" + message + new String(data));
    }
}

/*
 * Discards all SVNKit debug output: each of the three log overloads has an empty body, so nothing
 * is recorded or formatted.
 */
package com.mathworks.cmlink.implementations.svnkitintegration.logging;

import java.util.logging.Level;

import org.tmatesoft.svn.util.SVNDebugLogAdapter;
import org.tmatesoft.svn.util.SVNLogType;

public class NullSVNDebugLog extends SVNDebugLogAdapter {

    public void log(SVNLogType logType, Throwable th, Level logLevel) {};

    public void log(SVNLogType logType, String message, Level logLevel) {};

    public void log(SVNLogType logType, String message, byte[] data) {};

}

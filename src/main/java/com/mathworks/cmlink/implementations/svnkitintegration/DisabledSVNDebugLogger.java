/*
 * Discards all SVNKit debug logging: the three log overloads, for exceptions, messages and raw
 * bytes, all have empty bodies.
 */
package com.mathworks.cmlink.implementations.svnkitintegration;

import java.util.logging.Level;

import org.tmatesoft.svn.util.SVNDebugLogAdapter;
import org.tmatesoft.svn.util.SVNLogType;

public class DisabledSVNDebugLogger extends SVNDebugLogAdapter
{
    public void log(SVNLogType logType, Throwable th, Level logLevel)
    {
    }

    public void log(SVNLogType logType, String message, Level logLevel)
    {
    }

    public void log(SVNLogType logType, String message, byte data[])
    {
    }
}

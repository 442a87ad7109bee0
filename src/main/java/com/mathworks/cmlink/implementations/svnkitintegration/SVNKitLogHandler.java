/*
 * Collects SVN log entries in the order SVNKit delivers them and returns them as a snapshot.
 * getLogEntries copies them into a fixed-size list, so entries added later don't appear in an
 * earlier result and that list can't grow or shrink.
 */
package com.mathworks.cmlink.implementations.svnkitintegration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.tmatesoft.svn.core.ISVNLogEntryHandler;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNLogEntry;

public class SVNKitLogHandler implements ISVNLogEntryHandler
{
    private final Collection<SVNLogEntry> fLogEntries = new ArrayList<SVNLogEntry>();

    public void handleLogEntry(SVNLogEntry svnLogEntry) throws SVNException
    {
        fLogEntries.add(svnLogEntry);
    }

    public Iterable<SVNLogEntry> getLogEntries()
    {
        SVNLogEntry[] entries = new SVNLogEntry[fLogEntries.size()];
        return Arrays.asList(fLogEntries.toArray(entries));
    }
}

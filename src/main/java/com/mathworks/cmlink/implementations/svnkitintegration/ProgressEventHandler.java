/*
 * Turns SVNKit events into progress updates. Each event shows the event file's path if it is a
 * directory and advances a counter toward the expected number of targets. Cancellation checks go
 * to an optional Cancellable. With a null progress indicator, all progress methods return without
 * doing anything.
 */
package com.mathworks.cmlink.implementations.svnkitintegration;

import com.mathworks.cmlink.api.ProgressIndicator;

import java.io.File;

import org.tmatesoft.svn.core.SVNCancelException;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.wc.ISVNEventHandler;
import org.tmatesoft.svn.core.wc.SVNEvent;

public class ProgressEventHandler implements ISVNEventHandler
{
    private final ProgressIndicator fProgressIndicator;
    private final int fSize;
    private int fCount = 0;
    /**
     * Left null by the two-argument constructor, in which case checkCancelled never throws.
     */
    private Cancellable fCanceller;

    public ProgressEventHandler(ProgressIndicator progressIndicator, int targetsSize)
    {
        fProgressIndicator = progressIndicator;
        fSize = targetsSize;
    }

    public ProgressEventHandler(ProgressIndicator progressIndicator, int targetsSize, Cancellable canceller)
    {
        this(progressIndicator, targetsSize);
        fCanceller = canceller;
    }

    /**
     * SVNKit's progress argument is ignored; the percentage comes from this handler's own event
     * count.
     */
    public void handleEvent(SVNEvent event, double progress) throws SVNException
    {
        if (fProgressIndicator == null)
        {
            return;
        }

        setProgressBarMessage(event.getFile());
        increment();
    }

    public void checkCancelled() throws SVNCancelException
    {
        if (fCanceller != null)
        {
            fCanceller.checkCancelled();
        }
    }

    public void increment()
    {
        if (fProgressIndicator == null)
        {
            return;
        }

        // The count is taken before incrementing; with fSize 4, successive events set 0, 25, 50
        // and 75, then the count reaches 4 and the bar is reset to 0.
        fProgressIndicator.setProgress(100.0 * fCount++ / fSize);
        if (fCount == fSize)
        {
            fProgressIndicator.setProgress(0.0);
        }
    }

    public void setProgressBarMessage(String message)
    {
        if (fProgressIndicator == null)
        {
            return;
        }
        fProgressIndicator.setCurrentMessage(message);
    }

    /**
     * Ignores everything but directories and updates the progress status with the path of the directory and "*.*".
     *
     * @param file Shown as base directory path.
     */
    public void setProgressBarMessage(File file)
    {
        if (fProgressIndicator == null)
        {
            return;
        }
        if (file == null)
        {
            return;
        }

        // Events for plain files leave the previous message in place.
        if (file.isDirectory())
        {
            setProgressBarMessage(String.format("%s%s*.*", file.getAbsolutePath(), File.separator));
        }
    }
}

/*
 * Translates JGit progress callbacks into a progress task's message and fraction, and answers
 * JGit's cancellation checks from a shared flag. beginTask sets the total and the title, update
 * adds completed work and turns it into a fraction, and endTask restores the default message.
 */
package com.mathworks.cmlink.implementations.git.event;

import com.mathworks.cmlink.implementations.git.resources.GitResources;
import com.mathworks.toolbox.shared.computils.progress.MutableProgressTask;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.jgit.lib.ProgressMonitor;

public class TaskAdaptingProgressMonitor implements ProgressMonitor
{
    private final MutableProgressTask fTask;
    private final AtomicBoolean fCancelled;
    private final String fDefaultMessage;

    private volatile int fWorkDone = 0;
    /**
     * This starts at 1, so an update that arrives before beginTask divides by 1 rather than by 0.
     */
    private volatile int fWorkToDo = 1;

    public TaskAdaptingProgressMonitor(MutableProgressTask task, AtomicBoolean cancelled, String message)
    {
        fTask = task;
        fCancelled = cancelled;
        fDefaultMessage = message;

        fTask.setMessage(fDefaultMessage);
    }

    public TaskAdaptingProgressMonitor(MutableProgressTask task, AtomicBoolean cancelled)
    {
        this(task, cancelled, GitResources.getString("ui.task.processing"));
    }

    @Override
    public void start(int i)
    {
        fTask.setProgress(0.0);
    }

    @Override
    public void beginTask(String title, int totalWork)
    {
        fWorkToDo = totalWork;
        fWorkDone = 0;
        fTask.setMessage(title);
        fTask.setProgress(0.0);
    }

    @Override
    public void update(int completed)
    {
        fWorkDone += completed;
        // Totals below 1, such as JGit's unknown total of 0, show zero progress instead of
        // dividing by zero.
        if (fWorkToDo < 1)
        {
            fTask.setProgress(0.0);
            return;
        }
        // The cast avoids integer division: with a total of 200 and updates of 50 then 30, the
        // fraction is 80 / 200.0 = 0.4.
        fTask.setProgress(fWorkDone / (double) fWorkToDo);
    }

    @Override
    public void endTask()
    {
        fTask.setMessage(fDefaultMessage);
        fTask.setProgress(0.0);
    }

    @Override
    public boolean isCancelled()
    {
        return fCancelled.get();
    }
}

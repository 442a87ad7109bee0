package com.mathworks.cmlink.implementations.git.task;

import com.mathworks.toolbox.shared.computils.threads.WrappingExecutorService;

import java.util.concurrent.Executors;

/**
 * The serial background worker of the Git dialogs: tasks run one after another on a single daemon thread.
 */
public class GitExecutor extends WrappingExecutorService {
    private static final GitExecutor sInstance = new GitExecutor();

    private GitExecutor() {
        // A daemon thread, so a queued or running Git task does not keep the JVM alive at exit.
        super(Executors.newSingleThreadExecutor(GitTaskScheduler.daemonThreadNamed("Git Worker")));
    }

    public static GitExecutor getInstance() {
        return sInstance;
    }
}

package com.mathworks.cmlink.implementations.git.task;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * Runs delayed Git tasks (such as the debounced refresh after an external change) on one daemon thread.
 */
public class GitTaskScheduler {
    private static final ScheduledExecutorService sInstance =
            Executors.newSingleThreadScheduledExecutor(daemonThreadNamed("Git Task Scheduler"));

    private GitTaskScheduler() {
    }

    public static ScheduledExecutorService getInstance() {
        return sInstance;
    }

    /**
     * Shared with GitExecutor. Every thread it makes gets the same name and is a daemon, so
     * neither pool blocks JVM shutdown.
     */
    static ThreadFactory daemonThreadNamed(final String name) {
        return runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        };
    }
}

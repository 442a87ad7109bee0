// Stand-in for MathWorks' cmlinkutils library (com.mathworks.toolbox.cmlinkutils), not the real library.
// The threads that file watcher services run on (daemon threads, so they never keep the JVM alive).
package com.mathworks.toolbox.cmlinkutils.file.watch;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class FileWatcherExecutor {
    private static final AtomicInteger sThreadCount = new AtomicInteger();
    private static final ExecutorService sInstance = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "cmlink-file-watcher-" + sThreadCount.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });

    private FileWatcherExecutor() {
    }

    public static ExecutorService getInstance() {
        return sInstance;
    }
}
